/*
 * Measures this app's resource use per session: start time, duration, CPU time, received and sent
 * bytes, and TUN restarts. The numbers are deltas from baselines captured in begin(). begin(),
 * tick() and end() each write the live session into a JSON array in Store, replacing its record
 * while it runs and keeping only the newest ten. lines() and report() render those records newest
 * first. All mutable state is guarded by one lock.
 */
package pro.obvirio.app

import android.net.TrafficStats
import android.os.Build
import android.os.Process
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object ResourceStats {
    private const val KEY = "stats" // JSON-массив последних сессий
    /**
     * Upper bound on stored sessions; older ones are dropped whenever a save happens.
     */
    private const val MAX = 10

    /**
     * One session record: durS is in seconds, cpuMs in milliseconds, rx and tx in bytes. t also
     * serves as the session identity that save() and lines() match on.
     */
    class Sess(
        val t: Long, // старт, epoch ms
        val durS: Long,
        val cpuMs: Long,
        val rx: Long,
        val tx: Long,
        val restarts: Int,
    )

    private val lock = Any()
    private var active = false
    /**
     * startWall identifies the session in storage, while startElapsed measures duration on the
     * monotonic clock, so wall-clock changes do not skew durS.
     */
    private var startWall = 0L
    private var startElapsed = 0L
    /**
     * Baselines for the deltas computed in current(); restarts counts TUN openings since begin().
     */
    private var cpu0 = 0L
    private var rx0 = 0L
    private var tx0 = 0L
    private var restarts = 0

    // --- жизнь сессии ---

    fun begin() {
        synchronized(lock) {
            // A second begin() while active is ignored, so the baselines are not reset
            // mid-session.
            if (active) return
            val uid = Process.myUid()
            active = true
            startWall = System.currentTimeMillis()
            startElapsed = SystemClock.elapsedRealtime()
            cpu0 = Process.getElapsedCpuTime()
            // Negative readings are clamped to zero, and current() clamps its deltas the same way,
            // so an unavailable counter yields 0 rather than a negative figure.
            rx0 = TrafficStats.getUidRxBytes(uid).coerceAtLeast(0)
            tx0 = TrafficStats.getUidTxBytes(uid).coerceAtLeast(0)
            restarts = 0
            save("start")
        }
    }

    fun end() {
        synchronized(lock) {
            if (!active) return
            // Saved before active is cleared, so the record gets the final duration and counters.
            save("stop")
            active = false
        }
    }

    /**
     * Periodic checkpoint: it rewrites the live record, so the store keeps recent figures even if
     * end() never runs.
     */
    fun tick() {
        synchronized(lock) {
            if (active) save("tick")
        }
    }

    // Каждое открытие TUN в активной сессии считается перезапуском.
    fun tunOpened() {
        synchronized(lock) {
            if (active) restarts++
        }
    }

    /**
     * Builds the live record from the baselines without locking of its own; every caller already
     * holds lock. Example: elapsed 125400 ms since begin gives durS 125.
     */
    private fun current(): Sess {
        val uid = Process.myUid()
        return Sess(
            startWall,
            (SystemClock.elapsedRealtime() - startElapsed) / 1000,
            (Process.getElapsedCpuTime() - cpu0).coerceAtLeast(0),
            (TrafficStats.getUidRxBytes(uid) - rx0).coerceAtLeast(0),
            (TrafficStats.getUidTxBytes(uid) - tx0).coerceAtLeast(0),
            restarts,
        )
    }

    private fun save(reason: String) {
        val s = current()
        DebugLog.w(
            "stat session=${stamp(s.t)} dur=${s.durS}s " +
                "cpu=${s.cpuMs}ms (${pct(s)}%) rx=${s.rx / 1024}KB tx=${s.tx / 1024}KB " +
                "restarts=${s.restarts} [$reason]"
        )
        // Storage and JSON errors are swallowed here; the log line above has already been written.
        runCatching {
            val store = Store(App.instance)
            val arr = load(store).toMutableList()
            // The same start time means the same session, so its record is overwritten instead of
            // appended. As a result, begin, ticks and stop leave one entry per session.
            if (arr.isNotEmpty() && arr.last().t == s.t) arr[arr.size - 1] = s else arr.add(s)
            store.statsJson = JSONArray().also { out ->
                arr.takeLast(MAX).forEach {
                    out.put(
                        JSONObject().put("t", it.t).put("d", it.durS)
                            .put("c", it.cpuMs).put("r", it.rx)
                            .put("x", it.tx).put("n", it.restarts)
                    )
                }
            }.toString()
        }
    }

    /**
     * A missing array yields an empty list, and so does any malformed record, which discards the
     * whole list. Records lacking n read as 0 restarts.
     */
    private fun load(store: Store): List<Sess> = runCatching {
        val arr = JSONArray(store.statsJson ?: "[]")
        (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            Sess(o.getLong("t"), o.getLong("d"), o.getLong("c"), o.getLong("r"),
                o.getLong("x"), o.optInt("n"))
        }
    }.getOrDefault(emptyList())

    // --- показ ---

    private fun stamp(t: Long): String =
        SimpleDateFormat("dd.MM HH:mm", Locale.US).format(Date(t))

    // Доля CPU в процентах: cpuMs / (durS·1000) · 100.
    private fun pct(s: Sess): String =
        if (s.durS <= 0) "0.0"
        else String.format(Locale.US, "%.2f", (s.cpuMs / 10.0) / s.durS)

    /**
     * Example: 1572864 bytes gives 1.5MB, and 512000 bytes gives 500KB by integer division.
     */
    private fun mb(bytes: Long): String =
        if (bytes >= 1024 * 1024) String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024))
        else "${bytes / 1024}KB"

    /**
     * Example: 3725 s gives 1h2m with the seconds dropped, and 125 s gives 2m5s.
     */
    private fun durationText(sec: Long): String = when {
        sec >= 3600 -> "${sec / 3600}h${sec % 3600 / 60}m"
        sec >= 60 -> "${sec / 60}m${sec % 60}s"
        else -> "${sec}s"
    }

    private fun line(s: Sess): String =
        "${stamp(s.t)} dur ${durationText(s.durS)} cpu ${s.cpuMs / 1000.0}s " +
            "(${pct(s)}%) rx ${mb(s.rx)} tx ${mb(s.tx)} restarts ${s.restarts}"

    /**
     * Runs under lock, so active, startWall and the baselines stay consistent with the stored list
     * while rows are built.
     */
    fun lines(count: Int): List<String> = synchronized(lock) {
        val all = load(Store(App.instance))
        // Живая сессия берётся из текущих счётчиков, а не из сохранённой записи.
        val sessions = if (active) all.filter { it.t != startWall } + current() else all
        // One extra row is taken for the live session, so count still covers that many past
        // sessions.
        val rows = sessions.takeLast(count + if (active) 1 else 0)
        // Reversed so the newest session comes first; while active that is the live one, which
        // gets the marker at index 0.
        val ordered = rows.reversed()
        ordered.mapIndexed { index, s -> (if (active && index == 0) "* " else "") + line(s) }
    }

    // Отчёт: версия и устройство, затем последние сессии.
    fun report(): String = buildString {
        // The header names the device manufacturer, model and SDK level, followed by up to MAX
        // session lines.
        appendLine("GDE VPN ${BuildConfig.VERSION_NAME}, ${Build.MANUFACTURER} ${Build.MODEL}, SDK ${Build.VERSION.SDK_INT}")
        lines(MAX).forEach { appendLine(it) }
        append("(rx/tx: app traffic incl. tunnel packets, partly counted twice)")
    }
}
