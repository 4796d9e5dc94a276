package pro.obvirio.app

import android.os.Looper
import android.os.SystemClock
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

private fun <T> assertApiError(err: AppApi.Err, block: () -> T) {
    try {
        block()
        fail("expected $err")
    } catch (e: AppApi.ApiException) {
        assertEquals(err, e.err)
    }
}

@RunWith(AndroidJUnit4::class)
class AppApiRulesTest {
    private val srv = server

    @Test
    fun mapErrorByStatusThenErrorString() {
        val cases = listOf(
            401 to "" to AppApi.Err.UNAUTHORIZED, 403 to "" to AppApi.Err.FORBIDDEN, 410 to "" to AppApi.Err.EXPIRED,
            429 to "" to AppApi.Err.TOO_MANY, 400 to """{"error":"bad_email"}""" to AppApi.Err.BAD_EMAIL,
            400 to """{"error":"disposable_email"}""" to AppApi.Err.DISPOSABLE_EMAIL,
            400 to """{"error":"invalid_code"}""" to AppApi.Err.INVALID_CODE, 400 to "oops" to AppApi.Err.BAD_REQUEST,
            500 to """{"error":"bad_email"}""" to AppApi.Err.SERVER, 404 to "" to AppApi.Err.SERVER,
        )
        cases.forEach { (req, err) -> assertEquals("$req", err, AppApi.mapError(req.first, req.second).err) }
    }

    @Test
    fun parseMeIsLenient() {
        val me = AppApi.parseMe("""{"email":" a@b.c ","telegram_id":null,"subscription":{"unlimited":true},
            "plans":[1,{"key":" "},{"key":"30d","days":30,"price":199,"label":" ","coins":[{"asset":" "},{"asset":"btc","symbol":"BTC"}]}]}""")
        assertEquals("a@b.c", me.email)
        assertNull(me.telegramId)
        assertTrue(me.hasSubscription && me.unlimited)
        assertNull(me.daysLeft)
        assertEquals("", me.mainLink)
        assertEquals(listOf("30d"), me.plans.map { it.key })
        assertNull(me.plans[0].label)
        assertEquals(listOf(AppApi.Coin("btc", "BTC", "")), me.plans[0].coins)
        assertEquals(1767323045000L, AppApi.parseIsoMs("2026-01-02T03:04:05.123+00:00"))
        assertEquals(0L, AppApi.parseIsoMs("2026-01-02"))
        assertApiError(AppApi.Err.SERVER) { AppApi.parseMe("[]") }
    }

    @Test
    fun failedCallsThrowTheirError() {
        assertApiError(AppApi.Err.BAD_EMAIL) { AppApi.requestCode("nobody", "en") }
        assertApiError(AppApi.Err.INVALID_CODE) { AppApi.verifyCode(newEmail(), "000") }
        assertApiError(AppApi.Err.UNAUTHORIZED) { AppApi.me("no-such-session") }
        // An account without a subscription has no link to hand out.
        assertApiError(AppApi.Err.SERVER) { AppApi.appLink(signUp()) }
    }

    @Test
    fun telegramPollStatuses() {
        val start = AppApi.tgStart()
        assertTrue(start.botUrl.startsWith("https://"))
        assertNull(AppApi.tgPoll(start.id))
        srv.confirmTelegram(start.id, 7L)
        assertTrue(AppApi.tgPoll(start.id)!!.isNotBlank())
        assertApiError(AppApi.Err.EXPIRED) { AppApi.tgPoll(start.id) }
        val base = AppApi.BASE
        System.setProperty("obvirio.api.base", "https://127.0.0.1:1")
        try {
            assertApiError(AppApi.Err.NETWORK) { AppApi.tgStart() }
        } finally {
            System.setProperty("obvirio.api.base", base)
        }
    }
}

@RunWith(AndroidJUnit4::class)
class SubscriptionRulesTest {
    private val srv = server

    @Test
    fun normalizeUrlAcceptsBareDomainsAndOnlyHttps() {
        assertEquals("https://sub.example.org/x", Subscription.normalizeUrl("  sub.example.org/x "))
        for (bad in listOf("", "http://sub.example.org", "https://localhost/x")) {
            try {
                Subscription.normalizeUrl(bad)
                fail(bad)
            } catch (_: SubscriptionException) {
            }
        }
    }

    @Test
    fun fetchParsesSupportedOutboundsAndHeaders() {
        val p = Subscription.fetch(app, AppApi.appLink(paidSession()))
        assertEquals(listOf("vless", "vless", "hysteria2"), p.nodes.map { it.type })
        assertEquals("obvirio", p.title)
        assertEquals(200L shl 30, p.totalBytes)
        assertTrue(p.expireAt * 1000 > System.currentTimeMillis() + 29 * 86_400_000L)
        assertEquals(12, p.updateIntervalHours)
        assertEquals(srv.base + "/support", p.supportUrl)
        assertEquals("FI Helsinki", p.nodes[2].title)
        assertEquals("VLESS", p.nodes[0].protocolLabel)
    }

    @Test
    fun revokedLinkFails() {
        val session = paidSession()
        val old = AppApi.appLink(session)
        AppApi.revokeLinks(session)
        try {
            Subscription.fetch(app, old)
            fail()
        } catch (_: SubscriptionException) {
        }
        assertEquals(3, Subscription.fetch(app, AppApi.appLink(session)).nodes.size)
    }
}

@RunWith(AndroidJUnit4::class)
class StoreAndConfigRulesTest {
    private val profile = Profile(
        null, listOf(
            Node("a", "vless", "a.example", 443, """{"type":"vless","tag":"a","server":"a.example","server_port":443}"""),
            Node("b", "hysteria2", "b.example", 8443, """{"type":"hysteria2","tag":"b","server":"b.example","server_port":8443}"""),
        ), 1, 2, 3, 4, 6, null,
    )

    @Test
    fun profileRoundTripAndClear() {
        val store = Store(app)
        store.saveProfile(profile)
        store.session = "s"
        assertEquals(profile, store.loadProfile())
        store.clear()
        assertNull(store.loadProfile())
        assertNull(store.session)
    }

    @Test
    fun configUsesTheSelectedNodeElseAuto() {
        fun final(tag: String?) = JSONObject(ConfigBuilder.buildOrNull(profile, tag)!!).getJSONObject("route").getString("final")
        assertEquals("b", final("b"))
        assertEquals("auto", final(null))
        assertEquals("auto", final("gone"))
        val outbounds = JSONObject(ConfigBuilder.buildOrNull(profile, null)!!).getJSONArray("outbounds")
        assertEquals(listOf("a", "b", "auto", "direct"), (0 until outbounds.length()).map { outbounds.getJSONObject(it).getString("tag") })
        assertEquals("tun", JSONObject(ConfigBuilder.buildOrNull(profile, null)!!).getJSONArray("inbounds").getJSONObject(0).getString("type"))
        assertNull(ConfigBuilder.buildOrNull(null, "a"))
        assertNull(ConfigBuilder.buildOrNull(profile.copy(nodes = emptyList()), null))
    }

    @Test
    fun updaterComparesVersionsAndReportsFailures() {
        assertTrue(Updater.newer("0.5.10", "0.5.9"))
        assertTrue(Updater.newer("1.0", "0.9.9"))
        assertFalse(Updater.newer("0.5.9", "0.5.9"))
        assertFalse(Updater.newer("0.5", "0.5.1"))
        server.appVersion = "0.6.0"
        try {
            assertEquals("0.6.0", Updater.check("0.5.9")!!.version)
            assertNull(Updater.check("0.6.0"))
        } finally {
            server.appVersion = "0.5.9"
        }
        val base = AppApi.BASE
        System.setProperty("obvirio.api.base", "https://127.0.0.1:1")
        try {
            Updater.check("0.5.9")
            fail()
        } catch (_: UpdateException) {
        } finally {
            System.setProperty("obvirio.api.base", base)
        }
    }
}

@RunWith(AndroidJUnit4::class)
class ResourceStatsRulesTest {
    @Test
    fun sessionsNewestFirstWithDurationsAndTenKept() {
        Store(app).clear()
        repeat(12) { i ->
            ResourceStats.begin()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(if (i == 11) 3725 else 125))
            ResourceStats.end()
            Thread.sleep(2)
        }
        val lines = ResourceStats.lines(20)
        assertEquals(10, lines.size)
        assertTrue(lines[0], lines[0].contains("dur 1h2m "))
        assertTrue(lines[1], lines[1].contains("dur 2m5s "))
        assertTrue(ResourceStats.report().lines()[1] == lines[0])
    }
}

@RunWith(AndroidJUnit4::class)
class ViewModelRulesTest {
    private val srv = server

    private fun vm(session: String? = null): MainViewModel {
        Store(app).clear()
        if (session != null) Store(app).session = session
        return MainViewModel(app)
    }

    @Test
    fun localEmailAndCodeChecks() {
        val vm = vm()
        vm.requestCode()
        assertEquals("Enter your e-mail.", vm.loginError)
        vm.onEmailChange(" a @b ")
        assertEquals("a@b", vm.emailInput)
        vm.requestCode()
        assertEquals("Check the e-mail address.", vm.loginError)
        vm.onCodeChange("12a3")
        assertEquals("123", vm.codeInput)
        vm.verifyCode()
        assertEquals("Enter the code from the e-mail.", vm.loginError)
        assertFalse(vm.loginLoading)
    }

    @Test
    fun resendCountdown() {
        val vm = vm()
        vm.emailInput = newEmail()
        vm.requestCode()
        until { vm.loginStep == LoginStep.Code }
        assertEquals(60, vm.resendIn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(59, vm.resendIn)
        val first = srv.lastCode(vm.emailInput)
        vm.resendCode()
        assertFalse(vm.loginLoading)
        assertEquals(first, srv.lastCode(vm.emailInput))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(0, vm.resendIn)
    }

    @Test
    fun oneRunAtATime() {
        val session = signUp()
        val vm = vm(session)
        until { vm.me != null }
        val plan = vm.me!!.plans[0]
        vm.pay(plan)
        vm.pay(plan)
        until { vm.payPlanKey == null }
        assertEquals(1, AppApi.payments(session).size)
    }

    @Test
    fun unauthorizedWipesTheAccount() {
        val vm = vm("expired-session")
        until { vm.loginError != null }
        assertEquals("The session has expired. Sign in again.", vm.loginError)
        assertNull(vm.session)
        assertNull(Store(app).session)
    }

    @Test
    fun stalePaymentsAreDropped() {
        val vm = vm(signUp())
        until { vm.me != null }
        vm.loadPayments()
        vm.logout()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        until { !vm.paymentsLoading }
        assertNull(vm.payments)
    }

    @Test
    fun resumeRefreshesAfterAMinute() {
        val vm = vm(paidSession())
        until { vm.hasSubscription && !vm.loading }
        val fetched = Store(app).lastUpdate
        vm.onAppResumed()
        assertFalse(vm.loading)
        Store(app).lastUpdate = fetched - 61_000
        vm.onAppResumed()
        assertTrue(vm.loading)
        until { !vm.loading }
        assertTrue(Store(app).lastUpdate >= fetched)
    }
}
