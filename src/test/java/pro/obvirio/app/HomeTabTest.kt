package pro.obvirio.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import standin.Phone
import standin.ShadowVpnBuilder

@RunWith(AndroidJUnit4::class)
class HomeTabTest {
    private val srv = server

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun connectDisconnectAndLogoutRefusedWhileBusy() = launch(paidSession()).use { sc ->
        ShadowVpnService.setPrepareResult(Intent("android.net.VpnService.CONSENT"))
        rule.tap("Connect")
        // The VPN consent dialog: the user allows it.
        sc.onActivity {
            val consent = shadowOf(it).nextStartedActivityForResult
            ShadowVpnService.setPrepareResult(null)
            shadowOf(it).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
        val service = Phone.runRequestedServices().single() as ObvirioVpnService
        rule.waitForText("Connected")
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(listOf("172.19.0.1/30", "fdfe:dcba:9876::1/126"), ShadowVpnBuilder.established!!.addresses)
        rule.waitForText("Disconnect to change the server.")
        rule.tap("Log out")
        rule.waitForText("Disconnect the VPN before logging out.")
        rule.tap("Understood")
        rule.tap("Disconnect")
        Phone.runRequestedServices()
        rule.waitForText("Disconnected")
        rule.tap("Log out")
        rule.waitForText("Get code")
    }

    @Test
    fun subscriptionServersAndLinks() = launch(paidSession()).use { sc ->
        rule.waitForText("Active until", substring = true)
        rule.waitForText("Used 0 B of 200.0 GB")
        rule.onNodeWithText("Automatic").assertExists()
        rule.tap("FI Helsinki")
        assertEquals("FI Helsinki (hy2)", Store(app).selectedTag)
        rule.tap("Refresh")
        val oldLink = sc.get { it.vm.me!!.mainLink }
        rule.onNodeWithText(oldLink).assertExists()
        rule.tap("Copy")
        assertEquals(oldLink, clipboardText())
        rule.tap("Revoke links")
        rule.tap("Yes, revoke")
        rule.waitForText("Links revoked. New links are below.")
        until { Store(app).url != oldLink }
        assertNotEquals(oldLink, sc.get { it.vm.me!!.mainLink })
        assertEquals("FI Helsinki (hy2)", Store(app).selectedTag)
    }

    @Test
    fun noSubscriptionCardLeadsToPlans() = launch(signUp()).use {
        rule.waitForText("You have no active subscription.")
        rule.tap("Check again")
        rule.tap("Choose a plan")
        rule.waitForText("1 year, 10 devices")
    }
}
