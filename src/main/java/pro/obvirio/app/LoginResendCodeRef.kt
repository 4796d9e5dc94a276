/*
 * Adapts MainViewModel.resendCode into a no-argument callback for UI click handlers.
 */
package pro.obvirio.app

/** Bound ref: Resend code. */
internal class LoginResendCodeRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.resendCode()
}
