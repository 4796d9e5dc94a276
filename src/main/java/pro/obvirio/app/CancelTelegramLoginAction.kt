/*
 * Wraps MainViewModel.cancelTelegramLogin as a no-argument function object for callbacks.
 */
package pro.obvirio.app

class CancelTelegramLoginAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelTelegramLogin()
    }
}
