/*
 * Adapts MainViewModel.requestCode into a no-argument callback for UI click handlers.
 */
package pro.obvirio.app

/** Bound ref: Request code. */
internal class LoginRequestCodeRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.requestCode()
}
