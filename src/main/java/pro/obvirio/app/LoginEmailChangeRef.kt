/*
 * Adapts MainViewModel.onEmailChange into a one-string callback that forwards each new value.
 */
package pro.obvirio.app

/** Bound ref: Email change. */
internal class LoginEmailChangeRef(private val receiver: MainViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) = receiver.onEmailChange(p1)
}
