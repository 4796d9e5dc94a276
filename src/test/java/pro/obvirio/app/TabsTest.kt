/*
 * Drives the app's Plans, Guide and Help tabs under Robolectric. Each test launches MainActivity
 * with a session from signUp or paidSession, then taps nodes and waits for them by their visible
 * text. Links the app opens outside itself are read back with openedLink and compared with the
 * server's base address or with fixed store pages. Copied text is read back from the clipboard.
 * Each scenario is closed by use when its test ends.
 */
package pro.obvirio.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class TabsTest {
    /**
     * Kept so the links the app opens can be compared with the server's base address.
     */
    private val srv = server

    /**
     * An empty rule starts no activity. Each test launches MainActivity itself through launch, so
     * the store and session are already set when the first screen appears.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Checks absence at once, without waiting. It is used only after a waitForText or waitForIdle,
     * so the screen has settled first.
     */
    private fun gone(text: String) = assertTrue(rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty())

    @Test
    fun plansInEnglishPayByCoinAndHistory() {
        val session = signUp()
        launch(session).use {
            rule.tap("Plans")
            rule.waitForText("$2.50")
            // The English plans screen offers no card payment, while the Russian test below taps
            // the card button.
            gone("Pay by card")
            rule.tap("Pay with crypto")
            rule.waitForText("Pay $2.50 with a coin:")
            // onNode needs exactly one text field on this screen. After typing the filter, BTC
            // must be gone while USDT can still be tapped.
            rule.onNode(hasSetTextAction()).performTextInput("trc")
            rule.waitForIdle()
            gone("BTC")
            rule.tap("USDT")
            rule.waitForText("The invoice is open in the browser. Come back after paying.")
            // openedLink takes the next started activity, so each call reads one link only. The
            // same invoice address must come back from Open invoice.
            val invoice = openedLink()
            assertTrue(invoice.startsWith(srv.base + "/invoice/"))
            rule.tap("Payment history")
            rule.waitForText("30 days")
            rule.waitForText("Awaiting payment")
            rule.tap("Open invoice")
            assertEquals(invoice, openedLink())
            rule.tap("← Back")
            rule.waitForText("$18.00")
            // A failed load offers a retry.
            val base = AppApi.BASE
            // Pointing the API base at port 1 on the loopback address makes the history load fail.
            // The saved base is written back before Retry, so the retried load can show the
            // invoice again.
            System.setProperty("obvirio.api.base", "https://127.0.0.1:1")
            rule.tap("Payment history")
            rule.waitForText("Could not load the payments.")
            System.setProperty("obvirio.api.base", base)
            rule.tap("Retry")
            rule.waitForText("$2.50")
        }
    }

    @Test
    @Config(qualifiers = "ru")
    fun plansInRussianPayByCard() = launch(signUp()).use {
        rule.tap("Тарифы")
        rule.waitForText("199 ₽")
        rule.tap("История платежей")
        // A fresh account has no payments, so the history shows its empty text.
        rule.waitForText("Платежей пока нет.")
        rule.tap("← Назад")
        rule.tap("Оплатить картой")
        rule.waitForText("Страница оплаты открыта. Вернитесь после оплаты.")
        assertTrue(openedLink().startsWith(srv.base + "/invoice/"))
    }

    @Test
    fun guideStepsAndDownloads() = launch(paidSession()).use {
        rule.tap("Guide")
        rule.waitForText("Install Hiddify or V2Box from Google Play.")
        rule.tap("V2Box on Google Play")
        assertEquals("https://play.google.com/store/apps/details?id=dev.hexasoftware.v2box", openedLink())
        rule.tap("Windows")
        // The numbered third step shows that the Windows steps have replaced the Android ones.
        rule.waitForText("3.")
        rule.waitForText("In Hiddify, press + and choose Add from clipboard.")
        rule.tap("Download Hiddify")
        assertEquals("https://github.com/hiddify/hiddify-app/releases", openedLink())
        rule.tap("iOS")
        rule.waitForText("Method 2: Streisand")
        rule.waitForText("Install Streisand from the App Store.")
        rule.waitForText("Subscription links")
    }

    @Test
    fun helpSupportAgreementUpdatesLogAndStats() {
        launch(paidSession()).use {
            // One begin and end pair is recorded before Help opens; the screen is later expected
            // to show restarts 0.
            ResourceStats.begin()
            ResourceStats.end()
            rule.tap("Help")
            rule.tap("Write to support")
            assertEquals(srv.base + "/support", openedLink())
            rule.waitForText("Questions")
            rule.tap("Show agreement")
            // substring is needed because the agreement text is longer than this line.
            rule.waitForText("Questions about payments and refunds: ${srv.base}/support", substring = true)
            rule.tap("Hide agreement")
            rule.waitForText("Show agreement")
            rule.waitForText("Version 0.5.9")
            rule.tap("Check for updates")
            rule.waitForText("You have the latest version (0.5.9).")
            rule.tap("Copy log")
            assertTrue(clipboardText().contains("App start v0.5.9"))
            rule.waitForText("restarts 0", substring = true)
            rule.tap("Copy report")
            assertTrue(clipboardText().startsWith("GDE VPN 0.5.9"))
        }
    }
}
