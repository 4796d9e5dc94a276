package pro.obvirio.app

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import standin.Phone

@RunWith(AndroidJUnit4::class)
class AppFlowTest {
    private val srv = server

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun updateCardDownloadAndLater() {
        srv.appVersion = "0.6.0"
        try {
            launch().use {
                rule.waitForText("Version 0.6.0 is available")
                rule.tap("Download")
                assertEquals(srv.base + "/download/obvirio-0.6.0.apk", openedLink())
                rule.tap("Later")
                rule.waitForIdle()
                assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("Later")).fetchSemanticsNodes().isEmpty())
            }
        } finally {
            srv.appVersion = "0.5.9"
        }
    }

    @Test
    fun errorBannerClosesAndCopiesLog() = launch().use { sc ->
        sc.onActivity { it.vm.showError("Something broke") }
        rule.waitForText("Something broke")
        rule.tap("Copy log")
        assertTrue(clipboardText().contains("App start"))
        rule.tap("Understood")
        rule.waitForText("Get code")
        assertEquals(null, sc.get { it.vm.error })
        VpnState.set(VpnStatus.Error("Tunnel down"))
        rule.waitForText("Tunnel down")
        rule.tap("Understood")
        rule.waitForIdle()
        assertEquals(VpnStatus.Disconnected, VpnState.status.value)
    }

    @Test
    fun resumeAfterPaymentSyncsTheAccount() = launch(signUp()).use { sc ->
        rule.tap("Choose a plan")
        rule.tap("Pay with crypto")
        rule.tap("BTC")
        rule.waitForText("The invoice is open in the browser. Come back after paying.")
        srv.markPaid(openedLink())
        // The user comes back from the payment page.
        sc.moveToState(Lifecycle.State.STARTED)
        sc.moveToState(Lifecycle.State.RESUMED)
        rule.tap("Home")
        rule.waitForText("Connect")
    }

    @Test
    fun widgetShowsStatusAndTapConnects() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(VpnWidget::class.java, R.layout.widget_vpn)
        val label = { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_label).text.toString() }
        assertEquals("VPN off", label())
        VpnState.set(VpnStatus.Connecting)
        until(what = "widget label") { label() == "Connecting…" }
        VpnState.set(VpnStatus.Disconnected)
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_root).performClick()
        val tap = shadowOf(app).nextStartedActivity
        assertTrue(tap.getBooleanExtra(MainActivity.EXTRA_AUTO_CONNECT, false))
        ShadowVpnService.setPrepareResult(null)
        launch(paidSession()).use { rule.waitForText("Connect") }
        ActivityScenario.launch<MainActivity>(tap).use {
            until(what = "service start") { rule.waitForIdle(); Phone.runRequestedServices().isNotEmpty() }
            rule.waitForText("Connected")
        }
    }
}
