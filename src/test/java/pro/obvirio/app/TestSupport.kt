/*
 * Shared by the tests: the app under Robolectric against the stand-in server, and accounts made
 * through the app's own API.
 */
package pro.obvirio.app

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.atomic.AtomicInteger
import standin.Phone
import standin.StandInServer

private val counter = AtomicInteger()

val app: Application get() = ApplicationProvider.getApplicationContext()
val server: StandInServer get() = Phone.server

fun newEmail() = "user${counter.incrementAndGet()}@mail.test"

/** Signs up by e-mail code through AppApi; returns the session. */
fun signUp(): String {
    val email = newEmail()
    AppApi.requestCode(email, "en")
    return AppApi.verifyCode(email, server.lastCode(email)!!)
}

/** A session whose account has paid for a plan (the billing stand-in, from test code). */
fun paidSession(): String = signUp().also { server.markPaid(AppApi.payCreate(it, "30d")) }

/** Launches MainActivity on a fresh store (with the given session) and a disconnected VPN. */
fun launch(session: String? = null): ActivityScenario<MainActivity> {
    // A phone has one Application per process; Robolectric makes one per test, while the
    // view-model factory keeps the first in a static field.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    Store(app).clear()
    VpnState.set(VpnStatus.Disconnected)
    if (session != null) Store(app).session = session
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Runs the main looper and the app's background work until the text is on the screen. */
fun ComposeTestRule.waitForText(text: String, ms: Long = 15_000, substring: Boolean = false) {
    val end = System.currentTimeMillis() + ms
    while (onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) {
            "\"$text\" is not on the screen: " + onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .map { it.config.getOrNull(SemanticsProperties.Text) }
        }
        waitForIdle()
        Thread.sleep(20)
    }
}

fun <T> ActivityScenario<MainActivity>.get(block: (MainActivity) -> T): T {
    var out: T? = null
    onActivity { out = block(it) }
    @Suppress("UNCHECKED_CAST")
    return out as T
}

fun clipboardText(): String =
    (app.getSystemService(android.content.ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()

/** Scrolls the screen to the node with this text and clicks it. */
fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    val node = onAllNodes(hasText(text) and hasClickAction())[0]
    runCatching { node.performScrollTo() } // nodes outside the scrolling column (bars, dialogs) stay put
    node.performSemanticsAction(SemanticsActions.OnClick)
}

/** Waits, running the main looper, until the condition holds. */
fun until(ms: Long = 15_000, what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The address of the latest page the app opened outside itself. */
fun openedLink(): String = org.robolectric.Shadows.shadowOf(app).nextStartedActivity.dataString!!
