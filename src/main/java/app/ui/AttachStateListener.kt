/*
 * Runs attach and detach behaviour chosen by kind. Kind 0 registers the delegate's accessibility
 * and touch-exploration listeners on attach. On detach it removes those listeners and drops the
 * delegate's pending check from its handler. Kind 1 disposes the host's composition on detach
 * unless an ancestor view carries a true marker tag. Any other kind does nothing on attach; on
 * detach it unregisters itself and cancels its task handle.
 */
package app.ui

import android.view.View
import coroutines.TaskHandle
import sequences.SequenceBuilders
import views.ParentFunctions

class AttachStateListener(val kind: Int, val state: Any?) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        when (kind) {
            0 -> {
                val target = state as AccessibilityDelegate
                val manager = target.accessibilityManager
                manager.addAccessibilityStateChangeListener(target.stateListener)
                manager.addTouchExplorationStateChangeListener(target.touchListener)
            }
            else -> Unit
        }
    }

    override fun onViewDetachedFromWindow(view: View) {
        when (kind) {
            0 -> {
                val target = state as AccessibilityDelegate
                target.handler.removeCallbacks(target.pendingCheck)
                val manager = target.accessibilityManager
                manager.removeAccessibilityStateChangeListener(target.stateListener)
                manager.removeTouchExplorationStateChangeListener(target.touchListener)
            }
            1 -> {
                val target = state as ContentHostView
                // Walks the ancestor chain, starting at the host's parent.
                val partner = SequenceBuilders.generate(target.getParent(), ParentFunctions.parentOf)
                var closing = false
                for (node in partner) {
                    if (node is View) {
                        // A missing or non-Boolean tag counts as false, and the first true tag
                        // ends the walk; a non-View ancestor resets the result to false.
                        closing = (node.getTag(2131099702) as? Boolean) ?: false
                        if (closing) break
                    } else {
                        closing = false
                    }
                }
                // With no marked ancestor, the composition is disposed and cleared, and a layout
                // pass is requested.
                if (!closing) {
                    target.composition?.disposeComposition()
                    target.composition = null
                    target.requestLayout()
                }
            }
            else -> {
                // Removes itself before cancelling, so this listener does not stay on the view.
                view.removeOnAttachStateChangeListener(this)
                (state as TaskHandle).cancel(null)
            }
        }
    }

    private fun handleAttach(view: View) {}

    private fun handleDetach(view: View) {}
}
