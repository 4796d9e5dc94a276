/*
 * Adapts MainViewModel.addSubscription into a plain no-argument callback for click handlers.
 */
package pro.obvirio.app

/** Bound ref: Add subscription. */
internal class AddSubscriptionRef(private val receiver: MainViewModel) : () -> Unit {
    override operator fun invoke() = receiver.addSubscription()
}
