/*
 * Wraps MainViewModel.openTelegram as a no-argument function object for callbacks.
 */
package pro.obvirio.app

class OpenTelegramAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openTelegram()
    }
}
