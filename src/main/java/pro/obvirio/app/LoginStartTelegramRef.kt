/*
 * Adapts MainViewModel.startTelegramLogin into a no-argument callback for UI click handlers.
 */
package pro.obvirio.app

/** Bound ref: Start Telegram login. */
internal class LoginStartTelegramRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.startTelegramLogin()
}
