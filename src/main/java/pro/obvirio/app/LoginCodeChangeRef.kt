/*
 * Adapts MainViewModel.onCodeChange into a one-string callback that forwards each new value.
 */
package pro.obvirio.app

/** Bound ref: Code change. */
internal class LoginCodeChangeRef(private val receiver: MainViewModel) : (String) -> Unit {
    override operator fun invoke(p1: String) = receiver.onCodeChange(p1)
}
