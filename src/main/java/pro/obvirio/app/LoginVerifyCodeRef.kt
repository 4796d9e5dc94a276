/*
 * Adapts MainViewModel.verifyCode into a no-argument callback for UI click handlers.
 */
package pro.obvirio.app

/** Bound ref: Verify code. */
internal class LoginVerifyCodeRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.verifyCode()
}
