/*
 * Wraps one of eight small actions in a single function object, chosen by kind when it is built
 * and run with whatever argument the caller passes. Each branch casts the argument and the stored
 * payload to the types that branch expects, so a mismatched pairing fails with a
 * ClassCastException. Only kind 5 returns a value: the delta it actually applied; every other
 * branch returns Unit.
 */
package app.ui

import android.os.CancellationSignal
import editing.InputDelegate
import graphics.Position
import graphics.ValueMatrix
import layout.AttachableNode
import material.PositionCallback
import nodes.NodeOwners
import selection.HandleInfo
import selection.HandlePositionProvider
import selection.HandleProperties
import semantics.PropertyReceiver
import semantics.PropertySetters
import semantics.PropertyValue
import session.InputEvent
import session.TrackedReference
import text.HandleKind
import text.OffsetRange
import java.lang.ref.WeakReference

class ActionLambda(val kind: Int, val payload: Any?) : (Any?) -> Any? {
    override fun invoke(target: Any?): Any? {
        return when (kind) {
            0 -> {
                // Releases the view's current delegate and clears the field before the view is
                // removed from the registry.
                val view = target as TrackedReference
                val current = view.delegate
                if (current != null) {
                    view.release(current)
                    view.delegate = null
                }
                val disposable = payload as ReferenceRegistry
                // The index stays -1 when the view is not in the list, and then nothing is
                // removed.
                var index = -1
                val count = disposable.references.size
                if (count > 0) {
                    val values = disposable.references.content
                    for (i in 0 until count) {
                        if (values[i] as WeakReference<*>? == view) {
                            index = i
                            break
                        }
                    }
                }
                val disposables = disposable.references
                if (index >= 0) {
                    disposables.removeAt(index)
                }
                // onEmpty runs whenever the list is empty after this step, even if this view was
                // not found in it.
                if (disposables.isEmpty()) {
                    disposable.onEmpty.invoke()
                }
                Unit
            }
            1 -> {
                val key = target as Position
                (payload as PositionCallback).invoke(key, null)
                Unit
            }
            2 -> {
                // Only a non-null throwable cancels the signal; a null argument leaves it
                // untouched.
                if (target as Throwable? != null) {
                    (payload as CancellationSignal).cancel()
                }
                Unit
            }
            3 -> {
                val transaction = target as PropertyReceiver
                val result = (payload as HandlePositionProvider).position()
                // Publishes a cursor handle at the provider's current position.
                transaction.set(HandleProperties.handleInfo, HandleInfo(HandleKind.Cursor, result, 2, true))
                Unit
            }
            4 -> {
                val delta = (target as ValueMatrix).values
                val drawScope = payload as AttachableNode
                // The transform is applied only while the node is attached, so requireOwner is
                // never reached for a detached node.
                if (drawScope.isAttached()) {
                    NodeOwners.requireOwner(drawScope).applyTransform(drawScope, delta)
                }
                Unit
            }
            5 -> {
                // Example: offset 8, maxOffset 10, delta 5 gives next 13, so delta becomes 2, the
                // offset becomes 10, and 2 is returned. With offset 3 and delta -5, delta becomes
                // -3 and the offset becomes 0.
                var delta = (target as Number).toFloat()
                val state = payload as OffsetRange
                // Clamp the delta so the offset stays within 0..maxOffset.
                val next = state.offset.readValue() + delta
                if (next > state.maxOffset.readValue()) {
                    delta = state.maxOffset.readValue() - state.offset.readValue()
                } else if (next < 0f) {
                    delta = -state.offset.readValue()
                }
                state.offset.writeValue(state.offset.readValue() + delta)
                delta
            }
            6 -> {
                val transaction = target as PropertyReceiver
                PropertySetters.applyValue(transaction, (payload as PropertyValue).value)
                Unit
            }
            else -> {
                // Any kind other than 0 to 6 forwards the input event to the delegate.
                val panel = target as InputEvent
                (payload as InputDelegate).handle(panel)
                Unit
            }
        }
    }
}
