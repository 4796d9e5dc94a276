/*
 * Runs a sing-box core (libbox BoxService) inside an Android VpnService and acts as the core's
 * PlatformInterface, so the core calls back here to open the TUN device, protect sockets, list
 * networks and write logs. Callers use start and stop, which send ACTION_START or ACTION_STOP
 * intents. onStartCommand puts the service in the foreground, then builds and starts the core on
 * an IO coroutine and reports progress through VpnState. While connected, a screen/doze receiver
 * pauses and wakes the core, a sampler ticks ResourceStats, and a refresh loop refetches the
 * subscription and restarts the core through reconnect when the server list changes. The fields
 * box, tun, lastConfig, sleptAt and reconnecting are shared by all of these paths, and cleanup
 * tears them down in one place.
 */
package pro.obvirio.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.net.InetAddress

class ObvirioVpnService : VpnService(), PlatformInterface {

    companion object {
        const val ACTION_START = "pro.obvirio.app.START"
        const val ACTION_STOP = "pro.obvirio.app.STOP"
        /**
         * Key for the full core configuration text carried by the start intent; if it is absent,
         * onStartCommand reports an error instead of starting.
         */
        const val EXTRA_CONFIG = "config"
        /**
         * The same id is used for every startForeground call, so repeated starts update one
         * notification rather than adding more.
         */
        private const val NOTIF_ID = 1
        private const val CHANNEL = "vpn"

        /**
         * On API 26+ this uses startForegroundService, which obliges the service to call
         * startForeground promptly; onStartCommand does that first, even when the config turns out
         * to be missing.
         */
        fun start(ctx: Context, config: String) {
            val i = Intent(ctx, ObvirioVpnService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_CONFIG, config)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(i)
            else ctx.startService(i)
        }

        fun stop(ctx: Context) {
            // A plain startService is enough here, because onStartCommand handles ACTION_STOP
            // without entering the foreground.
            ctx.startService(Intent(ctx, ObvirioVpnService::class.java).setAction(ACTION_STOP))
        }
    }

    /**
     * Non-null only after the core has started successfully; startVpn uses it, with startJob, as
     * the already-running check, and refreshServers and onWake use it as the liveness check.
     */
    private var box: BoxService? = null
    /**
     * Descriptor from the latest establish call in openTunImpl; cleanup and reconnect close it and
     * clear it.
     */
    private var tun: ParcelFileDescriptor? = null
    /**
     * SupervisorJob keeps one failing child, such as a refresh loop, from cancelling the others;
     * the scope is cancelled only in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var monitor: DefaultNetworkMonitor

    override fun onCreate() {
        super.onCreate()
        // Created before any start command arrives, because refreshServers and the core's monitor
        // callbacks read it.
        monitor = DefaultNetworkMonitor(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any action other than STOP, including a null intent, is treated as a start request.
        when (intent?.action) {
            ACTION_STOP -> stopVpn()
            else -> {
                DebugLog.w("onStartCommand action=${intent?.action}")
                // Runs before startVpn or fail, so the startForegroundService obligation is met on
                // the error path too.
                startForegroundCompat()
                DebugLog.w("foreground ok")
                val config = intent?.getStringExtra(EXTRA_CONFIG)
                if (config != null) startVpn(config)
                else fail("Нет конфигурации для запуска. Обновите подписку и повторите.")
            }
        }
        // Если сервис убьют, не поднимать его автоматически.
        return START_NOT_STICKY
    }

    private fun startForegroundCompat() {
        val nm = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL, "obvirio VPN",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12 and later; tapping the
        // notification opens MainActivity.
        val openApp = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, CHANNEL) else Notification.Builder(this))
            .setContentTitle("obvirio")
            .setContentText("VPN подключён")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(openApp)
            .setOngoing(true)
            .build()
        // From API 34 the foreground service type must be passed explicitly and must match the
        // type declared for this service in the manifest.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIF_ID, notif)
        }
    }

    private fun fail(msg: String) {
        // The error is published before cleanup and stopSelf, so the UI receives the message. Both
        // start failures and a failed reconnect end here.
        VpnState.set(VpnStatus.Error(msg))
        cleanup()
        stopSelf()
    }

    /**
     * Maps the core's exception text to a user message by substring. A message containing "missing
     * vpn permission", as thrown by openTunImpl, gives the permission hint. Text with "decode
     * config" or "parse" is reported as a rejected subscription, with the raw text appended.
     * Anything else gets a generic prefix. A null message falls back to the exception class name.
     */
    private fun explain(e: Throwable): String {
        val raw = e.message ?: e.javaClass.simpleName
        return when {
            raw.contains("missing vpn permission") ->
                "Нет разрешения на VPN. Нажмите «Подключить» ещё раз и разрешите создание VPN-подключения."
            raw.contains("decode config") || raw.contains("parse") ->
                "Конфигурация подписки не принята ядром ($raw). Обновите подписку; если не помогло, напишите в поддержку."
            else -> "Не удалось запустить подключение: $raw"
        }
    }

    // Обёртка для колбэков ядра: пишет вызов в лог, ошибку гасит и отдаёт значение по умолчанию.
    private inline fun <T> guard(name: String, fallback: T, block: () -> T): T {
        DebugLog.w("cb $name")
        return try {
            block()
        } catch (e: Throwable) {
            DebugLog.w("cb $name EXC ${e.javaClass.simpleName}: ${e.message}")
            fallback
        }
    }

    private fun startVpn(configContent: String) {
        // box is assigned only after service.start() returns inside the coroutine below, so a start
        // still in progress is caught by startJob.
        if (box != null || startJob?.isActive == true) return // уже работает, не дублируем
        VpnState.set(VpnStatus.Connecting)
        DebugLog.markConnecting(true)
        // Saved before the attempt so that reconnect can reuse exactly this text.
        lastConfig = configContent
        DebugLog.w("startVpn: config ${configContent.length} bytes")
        startJob = scope.launch {
            try {
                DebugLog.w("Libbox.newService...")
                // The core receives this service as its PlatformInterface and calls back into the
                // methods below, such as openTun, while it starts.
                val service = Libbox.newService(configContent, this@ObvirioVpnService)
                DebugLog.w("newService ok, start...")
                service.start()
                // A stop during start() cancelled this job: the new core and its TUN are closed, not
                // kept.
                if (!isActive) { runCatching { service.close() }; runCatching { tun?.close() }; tun = null; return@launch }
                DebugLog.w("start ok")
                // Assigned only after start() succeeds, so a failed start leaves box null.
                box = service
                // Sleep handling begins only once the core is running; repeated calls are ignored
                // by the receiver's own null check.
                registerSleepReceiver()
                VpnState.set(VpnStatus.Connected)
                // Сэмплер ресурсов: раз в 5 минут
                try { ResourceStats.begin() } catch (_: Throwable) {}
                statJob?.cancel()
                // delay comes before tick, so the first sample is taken 300 000 ms after
                // connecting.
                statJob = scope.launch {
                    while (isActive) {
                        delay(300_000)
                        try { ResourceStats.tick() } catch (_: Throwable) {}
                    }
                }
                DebugLog.markConnecting(false)

                // Автообновление списка серверов — только если core живой.
                refreshJob?.cancel()
                // Each pass waits 30 000 ms, refreshes, then waits 180 000 − 30 000 = 150 000 ms.
                // Refreshes therefore fall at 30 s, 210 s, 390 s and so on, 180 s apart.
                refreshJob = scope.launch {
                    // первый — через 30 с после подключения, дальше раз в 3 мин.
                    while (isActive) {
                        delay(REFRESH_FIRST_MS)
                        refreshServers()
                        delay(REFRESH_EVERY_MS - REFRESH_FIRST_MS)
                    }
                }
            } catch (e: Throwable) {
                DebugLog.w("startVpn failed: ${e.javaClass.simpleName}: ${e.message}")
                DebugLog.markConnecting(false)
                box = null
                // Runs on the IO coroutine; the message passes through explain before fail
                // publishes it and stops the service.
                fail(explain(e))
            }
        }
    }

    // --- Жизнь сервисa ---

    // Последний рабочий конфиг — для перезапуска ядра при возврате из сна.
    @Volatile private var lastConfig: String? = null

    // Восстановление после сна
    private var sleepReceiver: BroadcastReceiver? = null
    /**
     * Holds the time sleep began and is 0 while awake. Only the first onSleep of a sleep period
     * sets it, so a screen-off followed by doze keeps the earlier timestamp.
     */
    @Volatile private var sleptAt: Long = 0L
    /**
     * Keeps reconnect from running twice at once, and makes refreshServers skip while a restart is
     * in progress.
     */
    @Volatile private var reconnecting = false

    // The coroutine of the latest startVpn, active until its core has started or failed.
    private var startJob: Job? = null

    // Автообновление списка серверов в фоне
    private var refreshJob: Job? = null
    private val REFRESH_EVERY_MS = 180_000L
    private val REFRESH_FIRST_MS = 30_000L

    // Периодический сэмплер ресурсов (раз в 5 минут).
    private var statJob: Job? = null

    /**
     * In onWake, a sleep of at least this long triggers a full core restart; sleeps from 30 s up
     * to this only reset the core's network.
     */
    private val RECONNECT_AFTER_MS = 60_000L

    /**
     * Also reached from onRevoke, when the system withdraws the VPN from this app.
     */
    private fun stopVpn() {
        VpnState.set(VpnStatus.Disconnecting)
        cleanup()
        VpnState.set(VpnStatus.Disconnected)
        stopSelf()
    }

    /**
     * Stops the receiver and timers first so no wake or refresh acts on a core being torn down,
     * then closes the core before the TUN descriptor. Each field is read and nulled before
     * closing, so a second call, such as from onDestroy after stopVpn, finds nothing left to
     * close.
     */
    private fun cleanup() {
        unregisterSleepReceiver()
        statJob?.cancel(); statJob = null
        refreshJob?.cancel(); refreshJob = null
        // Also cancels a start, wake or reconnect still running, so none of them keeps a new core.
        scope.coroutineContext.cancelChildren()
        try { ResourceStats.end() } catch (_: Throwable) {}
        val b = box; box = null
        b?.let { runCatching { it.close() }
            .onSuccess { DebugLog.w("stop: box.close ok") }
            .onFailure { e -> DebugLog.w("stop: box.close failed: ${e.message}") } }
        val t = tun; tun = null
        t?.let { runCatching { it.close() }
            .onSuccess { DebugLog.w("stop: tun closed") }
            .onFailure { e -> DebugLog.w("stop: tun close failed: ${e.message}") } }
        DebugLog.markConnecting(false) // не зависнуть с шторкой/кнопкой
        // Runs on every teardown path, including repeated ones, so any failure is ignored.
        try { stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Throwable) {}
    }

    // Множество адресов серверов профиля — снимок для сравнения списков.
    private fun endpoints(profile: Profile): Set<String> =
        profile.nodes.map { "${it.tag}|${it.type}|${it.server}|${it.port}" }.toSet()

    // Тихое обновление списка серверов, пока VPN жив. При смене списка —
    // перезапуск ядра со свежим конфигом.
    private suspend fun refreshServers() {
        // sleptAt is non-zero only between onSleep and onWake.
        if (sleptAt != 0L || reconnecting) return // не дёргаемся во сне/перезапуске
        val store = Store(this)
        // Without a saved subscription URL or a stored profile there is nothing to compare, so the
        // refresh ends silently.
        val url = store.url ?: return
        val current = store.loadProfile() ?: return
        // The first fetch uses default routing. On failure it retries bound to monitor.network; if
        // no network is known, the first error is rethrown. If both attempts fail, the failure is
        // logged and the refresh is abandoned.
        val fresh = runCatching { Subscription.fetch(this, url) }.getOrElse { first ->
            runCatching { Subscription.fetch(this, url, monitor.network ?: throw first) }
                .getOrElse {
                    DebugLog.w("refresh servers failed: ${it.message}")
                    return
                }
        }
        if (box == null) return // пока качали, VPN опустили
        // The profile and timestamp are saved even when the list is unchanged, so the stored
        // profile always reflects the latest successful fetch.
        store.saveProfile(fresh)
        store.lastUpdate = System.currentTimeMillis()
        // Sets are compared, so a reordered server list with the same nodes counts as unchanged
        // and the core keeps running.
        if (endpoints(current) == endpoints(fresh)) return
        // Список изменился: перезапуск ядра с сохранением выбора, если сервер ещё в списке.
        val pinned = store.selectedTag?.takeIf { tag ->
            fresh.nodes.any { it.tag == tag }
        }
        // If no config can be built, the running core keeps its old config even though the fresh
        // profile is already saved. A selected tag missing from the fresh list is passed as null
        // instead of the stale tag.
        val newConfig = ConfigBuilder.buildOrNull(fresh, pinned) ?: return
        // Replacing lastConfig first means this restart, and any later wake restart, use the new
        // servers.
        lastConfig = newConfig
        DebugLog.w("refresh servers: список изменился, перезапуск")
        reconnect()
    }

    // Реакция на засыпание/пробуждение: пауза ядра при входе в сон, wake при выходе;
    // после долгого сна — полный перезапуск ядра по сохранённому конфигу.
    private fun registerSleepReceiver() {
        if (sleepReceiver != null) return
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val r = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                when (i.action) {
                    Intent.ACTION_SCREEN_OFF -> onSleep()
                    Intent.ACTION_SCREEN_ON -> onWake("screen on")
                    // Doze broadcasts carry no state, so the current mode is read from
                    // PowerManager when the broadcast arrives.
                    PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED ->
                        if (pm.isDeviceIdleMode) onSleep() else onWake("doze exit")
                }
            }
        }
        val f = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
        // From Android 13 an export flag is required for receivers registered at runtime; system
        // broadcasts like these still arrive with RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION") registerReceiver(r, f)
        }
        sleepReceiver = r
    }

    private fun unregisterSleepReceiver() {
        // runCatching absorbs the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is no longer registered.
        sleepReceiver?.let { runCatching { unregisterReceiver(it) } }
        sleepReceiver = null
    }

    private fun onSleep() {
        if (sleptAt == 0L) sleptAt = System.currentTimeMillis()
        DebugLog.w("sleep: pause")
        try { box?.pause() } catch (_: Throwable) {}
    }

    private fun onWake(why: String) {
        // Returns before touching sleptAt when no core is running.
        val b = box ?: return
        // Example: sleeping at t and waking at t+90 s gives 90 000 ms, which is at least 60 000,
        // so the core is rebuilt. A 45 s sleep only resets the network, and anything under 30 s
        // only calls wake().
        val sleptMs = if (sleptAt == 0L) 0L else System.currentTimeMillis() - sleptAt
        sleptAt = 0L
        DebugLog.w("wake ($why), slept ${sleptMs / 1000}s")
        // wake() и resetNetwork() — асинхронно, чтобы не блокировать receiver.
        scope.launch {
            // A failure in wake is ignored so the sleep-length check below still runs on the
            // captured core b.
            runCatching { b.wake() }
            when {
                // Долгий сон — полный перезапуск ядра
                sleptMs >= RECONNECT_AFTER_MS -> reconnect()
                // Сон от 30 с — сбрасываем сетевые соединения ядра
                sleptMs >= 30_000L -> runCatching { b.resetNetwork() }
            }
        }
    }

    // Полный перезапуск ядра по последнему конфигу: до 8 попыток с паузой 5 с.
    private suspend fun reconnect() {
        // Needs a config from an earlier start or refresh; without one it does nothing.
        val cfg = lastConfig ?: return
        // A wake and a refresh can both ask for a restart; the later caller returns here while one
        // is running.
        if (reconnecting) return
        reconnecting = true
        try {
            DebugLog.w("reconnect: restart core")
            // box is cleared before closing so that onWake and refreshServers treat the core as
            // down during the restart.
            val old = box; box = null
            old?.let { runCatching { it.close() } }
            // The old TUN is closed because the new core opens its own through openTun during
            // start().
            runCatching { tun?.close() }
            tun = null
            // Every failed attempt, including the eighth, is followed by a 5 s delay, so up to 8 ×
            // 5 = 40 s of waiting passes before fail. The receiver and the timer jobs are left
            // running; only the core and the TUN are replaced.
            repeat(8) { attempt ->
                try {
                    val svc = Libbox.newService(cfg, this)
                    svc.start()
                    // A stop during the restart cancelled this coroutine: the new core and its TUN
                    // are closed, not kept.
                    if (!currentCoroutineContext().isActive) { runCatching { svc.close() }; runCatching { tun?.close() }; tun = null; return }
                    box = svc
                    VpnState.set(VpnStatus.Connected)
                    DebugLog.w("reconnect ok (попытка ${attempt + 1})")
                    return
                } catch (e: Throwable) {
                    DebugLog.w("reconnect попытка ${attempt + 1} не удалась: ${e.javaClass.simpleName}: ${e.message}")
                }
                // A failed start may already have opened a TUN through openTun, so it is closed
                // before the next try.
                runCatching { tun?.close() }
                tun = null
                delay(5_000)
            }
            DebugLog.w("reconnect: не удалось")
            fail("Не удалось восстановить подключение. Нажмите «Подключить».")
        } finally {
            // Resets the flag on every exit, including the early return on success and coroutine
            // cancellation.
            reconnecting = false
        }
    }

    override fun onDestroy() {
        // After stopVpn or fail the fields are already cleared, so this call finds nothing to
        // close.
        cleanup()
        val cur = VpnState.status.value
        // Only an active or connecting status is rewritten, so an Error set by fail stays visible.
        if (cur is VpnStatus.Connected || cur is VpnStatus.Connecting) {
            VpnState.set(VpnStatus.Disconnected)
        }
        // Cancelling the scope last ends any start, refresh or reconnect coroutine that is still
        // running.
        scope.cancel()
        super.onDestroy()
    }

    override fun onRevoke() {
        stopVpn()
    }

    // --- PlatformInterface: ядро дёргает нас, а уже мы открываем системные вызовы. ---

    override fun openTun(options: TunOptions): Int {
        // Logs and rethrows so the core still sees the failure; the guard-wrapped callbacks
        // instead return defaults.
        return try {
            openTunImpl(options)
        } catch (e: Throwable) {
            DebugLog.w("openTun EXC ${e.javaClass.simpleName}: ${e.message}")
            throw e
        }
    }

    /**
     * Translates TunOptions into a VpnService.Builder: MTU, addresses, DNS, routes and exclusions.
     * The int fd from establish goes to the core, while tun keeps the ParcelFileDescriptor so it
     * can be closed later.
     */
    private fun openTunImpl(options: TunOptions): Int {
        DebugLog.w("openTun mtu=${options.mtu} autoRoute=${options.autoRoute}")
        // prepare returns a consent Intent while user permission is still missing; the error text
        // matches explain's permission case.
        if (prepare(this) != null) error("android: missing vpn permission")

        val builder = Builder().setSession("obvirio").setMtu(options.mtu)

        val it4 = options.inet4Address
        while (it4.hasNext()) { val p = it4.next(); builder.addAddress(p.address(), p.prefix()) }
        val it6 = options.inet6Address
        while (it6.hasNext()) { val p = it6.next(); builder.addAddress(p.address(), p.prefix()) }

        // Without autoRoute, only the session name, MTU and addresses are set.
        if (options.autoRoute) {
            builder.addDnsServer(options.dnsServerAddress.value)
            val r4 = options.inet4RouteAddress
            if (r4.hasNext()) while (r4.hasNext()) { val p = r4.next(); builder.addRoute(p.address(), p.prefix()) }
            else builder.addRoute("0.0.0.0", 0)

            val r6 = options.inet6RouteAddress
            if (r6.hasNext()) while (r6.hasNext()) { val p = r6.next(); builder.addRoute(p.address(), p.prefix()) }
            else builder.addRoute("::", 0)

            // excludeRoute exists only from API 33; on older versions the exclusions in options
            // are not applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listOf(options.inet4RouteExcludeAddress, options.inet6RouteExcludeAddress).forEach { e ->
                    while (e.hasNext()) {
                        val p = e.next()
                        builder.excludeRoute(IpPrefix(InetAddress.getByName(p.address()), p.prefix()))
                    }
                }
            }
        }

        builder.setBlocking(false)
        // establish returns null when the app is not prepared or the VPN has been revoked.
        val fd = builder.establish() ?: error("android: the application is not prepared or revoked")
        tun = fd
        DebugLog.w("openTun established")
        ResourceStats.tunOpened()
        // Only the raw number is returned, and tun keeps ownership; closing tun invalidates the
        // number the core holds.
        return fd.fd
    }

    override fun autoDetectInterfaceControl(fd: Int) {
        DebugLog.w("cb autoDetect")
        try {
            // protect makes the core's own socket bypass this VPN so its traffic doesn't loop back
            // into the TUN. Failures are only logged.
            protect(fd)
        } catch (e: Throwable) {
            DebugLog.w("cb autoDetect EXC ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    override fun clearDNSCache() {
        DebugLog.w("cb clearDNSCache")
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DebugLog.w("cb closeMonitor")
        try { monitor.stop() } catch (e: Throwable) { DebugLog.w("cb closeMonitor EXC ${e.javaClass.simpleName}: ${e.message}") }
    }

    /**
     * Builds the core's interface list from every ConnectivityManager network. It skips VPN
     * transports and networks missing link properties, capabilities or an interface name. An error
     * on one network skips only that network, and an error in the whole scan returns whatever was
     * gathered so far.
     */
    override fun getInterfaces(): NetworkInterfaceIterator {
        val result = ArrayList<NetworkInterface>()
        DebugLog.w("cb getInterfaces")
        try {
            val connectivity = getSystemService(ConnectivityManager::class.java)
            for (network in connectivity.allNetworks) {
                try {
                    val lp: LinkProperties = connectivity.getLinkProperties(network) ?: continue
                    val caps = connectivity.getNetworkCapabilities(network) ?: continue
                    val ifaceName = lp.interfaceName ?: continue
                    if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue

                    val ni = NetworkInterface()
                    // The index comes from java.net.NetworkInterface by name and falls back to 0
                    // when the lookup fails or returns null.
                    ni.index = try { java.net.NetworkInterface.getByName(ifaceName)?.index } catch (_: Throwable) { null } ?: 0
                    ni.mtu = 1500
                    ni.name = ifaceName

                    ni.addresses = SimpleStringIterator(lp.linkAddresses.map { it.toString() })

                    // IFF_UP | IFF_RUNNING | IFF_MULTICAST
                    ni.flags = 0x1041

                    ni.type = when {
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 0 // Wi-Fi
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1 // сотовая
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 2 // Ethernet
                        else -> 3 // прочие
                    }

                    val dns = lp.dnsServers.mapNotNull { it.hostAddress }
                    ni.dnsServer = SimpleStringIterator(dns)
                    // A network counts as metered whenever it lacks NOT_METERED.
                    val isMetered = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                    ni.setMetered(isMetered)
                    result += ni
                } catch (e: Throwable) {
                    DebugLog.w("getInterfaces skip network: ${e.javaClass.simpleName}: ${e.message}")
                }
            }
            DebugLog.w("getInterfaces -> ${result.size}")
        } catch (e: Throwable) {
            DebugLog.w("cb getInterfaces EXC ${e.javaClass.simpleName}: ${e.message}")
        }
        // Wraps the list in the libbox iterator type; the iterator may be empty but is never null.
        return object : NetworkInterfaceIterator {
            private val it = result.iterator()
            override fun hasNext(): Boolean = it.hasNext()
            override fun next(): NetworkInterface = it.next()
        }
    }

    override fun localDNSTransport(): LocalDNSTransport? = null

    /**
     * Always returns -1, so no connection is attributed to a uid.
     */
    override fun findConnectionOwner(
        ipProtocol: Int, sourceAddress: String, sourcePort: Int,
        destinationAddress: String, destinationPort: Int
    ): Int = -1

    override fun packageNameByUid(uid: Int): String = guard("packageNameByUid", "") {
        // Returns the first package for a shared uid; an empty string means none was found or the
        // lookup failed.
        packageManager.getPackagesForUid(uid)?.firstOrNull() ?: ""
    }

    // Системные сертификаты ядру не передаём.
    override fun systemCertificates(): StringIterator {
        DebugLog.w("cb systemCertificates")
        // An empty iterator, never null.
        return SimpleStringIterator(emptyList())
    }

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true
    /**
     * True only below Android 10 (API 29).
     */
    override fun useProcFS(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    override fun uidByPackageName(packageName: String): Int = guard("uidByPackageName", -1) {
        // Returns -1 when the package is unknown, because guard catches the lookup exception.
        packageManager.getPackageUid(packageName, 0)
    }

    override fun writeLog(message: String) {
        // Logcat receives every message unmodified; DebugLog receives the color-stripped text.
        Log.i("sing-box", message)
        // Сбрасываем ANSI-цвета ядра: во вьювере это мусор.
        val clean = message.replace(Regex("\\u001B\\[[0-9;]*m"), "")

        // Ошибки DNS сводим в одну строку не чаще раза в 15 с, чтобы не забивать лог.
        if (clean.contains("dns: exchange failed")) {
            dnsErrCount++
            val now = System.currentTimeMillis()
            // dnsErrLastLog starts at 0, so the first DNS error is logged at once. Errors in the
            // next 15 s are only counted, and the first one after that reports the count including
            // itself, then the count restarts.
            if (now - dnsErrLastLog >= 15_000) {
                DebugLog.w("box: dns ошибок за период: $dnsErrCount, последняя: ${clean.takeLast(120)}")
                dnsErrCount = 0
                dnsErrLastLog = now
            }
            return
        }

        // Lines other than DNS errors are cut to their first 300 characters.
        DebugLog.w("box: " +  clean.take(300))
    }
    private var dnsErrCount = 0
    private var dnsErrLastLog = 0L

    /**
     * Core notifications are only logged and never shown to the user.
     */
    override fun sendNotification(notification: io.nekohasekai.libbox.Notification) { DebugLog.w("cb sendNotification") }

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener) {
        DebugLog.w("cb startMonitor")
        // The listener goes to DefaultNetworkMonitor, whose network field refreshServers also
        // reads for its retry fetch.
        try { monitor.start(listener) } catch (e: Throwable) { DebugLog.w("cb startMonitor EXC ${e.javaClass.simpleName}: ${e.message}") }
    }

    /**
     * No Network Extension mode, include-all-networks mode or Wi-Fi state is reported to the core.
     */
    override fun underNetworkExtension(): Boolean = false
    override fun includeAllNetworks(): Boolean = false
    override fun readWIFIState(): WIFIState? = null
}
