/*
 * Tests ObvirioVpnService under Robolectric through a ServiceController. A paid account's
 * subscription is turned into a configuration, and the outcome is read from VpnState and the
 * DebugLog tail. Start and stop are ACTION_START and ACTION_STOP intents sent through
 * startCommand. Races between start, stop and wake are forced by holding DebugLog's lock, which
 * parks the service at a chosen log line until the test acts. Private members are reached by
 * reflection by name, so renaming them breaks these tests.
 */
package pro.obvirio.app

import android.content.Intent
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import standin.ShadowVpnBuilder

@RunWith(AndroidJUnit4::class)
class VpnServiceTest {
    private val srv = server
    /**
     * Holds only the last built service, and tearDown destroys only that one. Tests that start
     * several services destroy the earlier ones themselves.
     */
    private lateinit var controller: ServiceController<ObvirioVpnService>

    @Before
    fun setUp() {
        VpnState.set(VpnStatus.Disconnected)
        // A null prepare result means VPN consent is already given. startErrorsAreExplained sets
        // an intent here to get the no-permission error.
        ShadowVpnService.setPrepareResult(null)
    }

    @After
    fun tearDown() = controller.destroy().let { }

    private fun start(config: String?): ObvirioVpnService {
        val i = Intent(app, ObvirioVpnService::class.java).setAction(ObvirioVpnService.ACTION_START)
        if (config != null) i.putExtra(ObvirioVpnService.EXTRA_CONFIG, config)
        controller = Robolectric.buildService(ObvirioVpnService::class.java, i).create().startCommand(0, 1)
        return controller.get()
    }

    /**
     * withIntent reuses the same controller, so the stop reaches the same service instance as the
     * start.
     */
    private fun stop() = controller.withIntent(Intent(app, ObvirioVpnService::class.java).setAction(ObvirioVpnService.ACTION_STOP)).startCommand(0, 2)

    /** A paid account's subscription, fetched and saved as the app does. */
    private fun subscribe(): Profile {
        val link = AppApi.appLink(paidSession())
        val p = Subscription.fetch(app, link)
        // The link and profile are saved as the app saves them; changedServerListRestartsTheCore
        // reads the stored profile back.
        Store(app).apply { url = link; saveProfile(p) }
        return p
    }

    /**
     * until idles the main looper every 20 ms and fails after 15 s.
     */
    private fun waitStatus(s: VpnStatus) = until(what = "$s") { VpnState.status.value == s }

    private fun errorText(): String {
        until(what = "an error") { VpnState.status.value is VpnStatus.Error }
        return (VpnState.status.value as VpnStatus.Error).message
    }

    @Test
    fun startOpensTunAndStopDisconnects() {
        val service = start(ConfigBuilder.buildOrNull(subscribe(), null))
        waitStatus(VpnStatus.Connected)
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        val tun = ShadowVpnBuilder.established!!
        // Routes and DNS come from the tun options of the built configuration, read back from the
        // established builder.
        assertEquals(listOf("0.0.0.0/0", "::/0"), tun.routes)
        assertEquals(listOf("172.19.0.1"), tun.dnsServers)
        assertTrue(DebugLog.tail(40).contains("box: sing-box started"))
        stop()
        assertEquals(VpnStatus.Disconnected, VpnState.status.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(DebugLog.tail(40).contains("stop: box.close ok"))
    }

    @Test
    fun startErrorsAreExplained() {
        start(null)
        assertTrue(errorText().startsWith("Нет конфигурации для запуска"))
        controller.destroy()
        start("{not json")
        // The core's decode error is passed on inside the message after the app's own text.
        assertTrue(errorText().startsWith("Конфигурация подписки не принята ядром (decode config"))
        controller.destroy()
        // The earlier error status is cleared; otherwise errorText would return the old message at
        // once.
        VpnState.set(VpnStatus.Disconnected)
        ShadowVpnService.setPrepareResult(Intent("consent"))
        start(ConfigBuilder.buildOrNull(subscribe(), null))
        assertTrue(errorText().startsWith("Нет разрешения на VPN"))
    }

    @Test
    fun changedServerListRestartsTheCore() {
        val service = start(ConfigBuilder.buildOrNull(subscribe(), null))
        waitStatus(VpnStatus.Connected)
        // The first server is removed only during the refresh. The finally block puts it back so
        // other tests see the full list.
        val removed = srv.servers.removeAt(0)
        try {
            val refresh = ObvirioVpnService::class.java.getDeclaredMethod("refreshServers", Continuation::class.java)
            refresh.isAccessible = true
            // At the JVM level a suspend function takes a trailing Continuation.
            // suspendCoroutineUninterceptedOrReturn passes the current one to the reflective call
            // inside runBlocking and waits if the call suspends.
            runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { refresh.invoke(service, it) } }
        } finally {
            srv.servers.add(0, removed)
        }
        assertTrue(DebugLog.tail(40).contains("reconnect ok"))
        assertEquals(2, Store(app).loadProfile()!!.nodes.size)
        assertEquals(VpnStatus.Connected, VpnState.status.value)
    }

    /** The log since the line [mark] that the test wrote. */
    private fun logSince(mark: String) = DebugLog.tail(200).substringAfterLast(mark)

    /**
     * Counts exact matches under the obvirio tag, so parked can tell a new line from the same text
     * logged earlier.
     */
    private fun logcat(line: String) = ShadowLog.getLogsForTag("obvirio").count { it.msg == line }

    /**
     * Holding DebugLog's lock parks the service's core work at its next log line (logcat gets it
     * first): runs [work], waits until that work is parked at [line], runs [then], and lets it go.
     */
    private fun parked(line: String, work: () -> Unit, then: () -> Unit) = synchronized(DebugLog) {
        // then runs while the lock is still held, and the parked work resumes only when the
        // synchronized block exits.
        val seen = logcat(line)
        work()
        until(what = line) { logcat(line) > seen }
        then()
    }

    @Test
    fun startsAndStopsRacingTheCoreLeaveOneCoreOrNone() {
        val config = ConfigBuilder.buildOrNull(subscribe(), null)
        // A second start intent while the first core is still starting starts no second core.
        DebugLog.w("-- twice")
        // The second startCommand arrives on the same controller while the first start is parked
        // before Libbox.newService.
        parked("Libbox.newService...", { start(config) }) { controller.startCommand(0, 2) }
        waitStatus(VpnStatus.Connected)
        // The pause gives a second core time to log. Splitting on start ok gives one more part
        // than there are occurrences, so a single start gives 2 parts and a count of 1.
        Thread.sleep(500)
        assertEquals(1, logSince("-- twice").split("start ok").size - 1)
        controller.destroy()
        // A stop while the core is starting closes that core once it has started.
        DebugLog.w("-- stop while starting")
        parked("Libbox.newService...", { start(config) }) { stop() }
        until(what = "the started core closed") { logSince("-- stop while starting").contains("sing-box closed") }
        assertEquals(VpnStatus.Disconnected, VpnState.status.value)
        assertFalse(logSince("-- stop while starting").contains("start ok"))
        controller.destroy()
        // A stop while a wake after a long sleep restarts the core closes the restarted core.
        val service = start(config)
        fun field(name: String) = ObvirioVpnService::class.java.getDeclaredField(name).apply { isAccessible = true }
        // The start must be finished before sleptAt is changed.
        until(what = "the start done") { (field("startJob").get(service) as Job).isCompleted }
        // Setting sleptAt 61 s in the past makes the next screen-on count as a wake after a long
        // sleep, which logs reconnect: restart core.
        field("sleptAt").setLong(service, System.currentTimeMillis() - 61_000)
        DebugLog.w("-- stop while reconnecting")
        parked("box: service woken", { app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON)) }) { stop() }
        until(what = "the restarted core closed") {
            // With an empty default, a close logged before the restart line does not satisfy the
            // wait.
            logSince("-- stop while reconnecting").substringAfter("reconnect: restart core", "").contains("sing-box closed")
        }
        assertEquals(VpnStatus.Disconnected, VpnState.status.value)
        assertFalse(logSince("-- stop while reconnecting").contains("reconnect ok"))
    }

    @Test
    fun sleepPausesAndWakeResumesTheCore() {
        start(ConfigBuilder.buildOrNull(subscribe(), null))
        waitStatus(VpnStatus.Connected)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Idling the main looper delivers the broadcast to the service's receiver.
        shadowOf(Looper.getMainLooper()).idle()
        until(what = "pause") { DebugLog.tail(20).contains("box: service paused") }
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        until(what = "wake") { DebugLog.tail(20).contains("box: service woken") }
        // The wake follows the pause immediately, so the logged sleep rounds to 0s.
        assertTrue(DebugLog.tail(20).contains("wake (screen on), slept 0s"))
    }
}
