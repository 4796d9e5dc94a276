package pro.obvirio.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LoginTest {
    private val srv = server

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun startShowsLoggedOutScreenThenTabsWithSession() {
        launch().use { rule.waitForText("Get code") }
        assertTrue(DebugLog.tail(50).contains("App start v0.5.9"))
        // A start after a run that died while connecting reports it.
        DebugLog.markConnecting(true)
        (app as App).onCreate()
        assertTrue((VpnState.status.value as VpnStatus.Error).message.startsWith("Прошлое подключение закрыло приложение"))
        launch(signUp()).use {
            rule.waitForText("Home")
            rule.waitForText("You have no active subscription.")
        }
    }

    @Test
    fun emailLogin() {
        val email = newEmail()
        launch().use { sc ->
        rule.tap("Get code")
        rule.waitForText("Enter your e-mail.")
        rule.onNodeWithText("you@example.com").performTextInput(email)
        rule.tap("Get code")
        rule.waitForText("We sent a code to $email.")
        rule.waitForText("Again in 60 s")
        rule.onNodeWithText("123456").performTextInput("000000")
        rule.tap("Sign in")
        rule.waitForText("Wrong or expired code.")
        val vm = sc.get { it.vm }
        rule.runOnIdle { vm.codeInput = srv.lastCode(email)!! }
        rule.tap("Sign in")
        rule.waitForText("You have no active subscription.")
        assertNotNull(Store(app).session)
        assertEquals(email, vm.accountEmail)
        }
    }

    @Test
    fun telegramLogin() = launch().use { sc ->
        rule.tap("Sign in with Telegram")
        rule.waitForText("Waiting for Telegram")
        val vm = sc.get { it.vm }
        assertEquals(TgStep.Waiting, vm.tgStep)
        // Cancel returns to the form; a second start waits again until the bot confirms.
        rule.tap("Cancel")
        rule.waitForText("Get code")
        rule.tap("Sign in with Telegram")
        rule.waitForText("Copy link")
        rule.tap("Copy link")
        assertTrue(clipboardText().startsWith(srv.base + "/bot?start="))
        assertTrue(srv.confirmTelegram(vm.tgUrl.substringAfter("start="), 4242, "tester"))
        rule.waitForText("Telegram: @tester")
        assertNotNull(Store(app).session)
    }

    @Test
    fun subscriptionByLinkWithoutAccount() = launch().use { sc ->
        rule.tap("I have a subscription link")
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("not a link")
        rule.tap("Add subscription")
        // A link without a dotted host is refused: the banner shows and nothing is stored.
        rule.waitForText("Understood")
        assertNotNull(sc.get { it.vm.error })
        assertNull(Store(app).url)
        rule.onAllNodes(hasSetTextAction()).onLast().performTextClearance()
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(AppApi.appLink(paidSession()))
        rule.tap("Add subscription")
        rule.waitForText("Connect")
        rule.waitForText("Signed in by subscription link")
        assertTrue(Store(app).loadProfile()!!.nodes.size == 3)
    }
}
