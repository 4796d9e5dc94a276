/*
 * Wraps MainViewModel.dismissNotice as a no-argument function object for callbacks.
 */
package pro.obvirio.app

class DismissNoticeAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissNotice()
    }
}
