/*
 * Adapts MainViewModel.changeEmail into a no-argument callback for UI click handlers.
 */
package pro.obvirio.app

/** Bound ref: Change email. */
internal class LoginChangeEmailRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.changeEmail()
}
