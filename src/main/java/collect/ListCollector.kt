/*
 * Each call drains the source's flow into a list through ListStateCollector, which also receives
 * the state.
 */
package collect

import androidx.compose.runtime.MutableState
import collectors.ListStateCollector

/** Collects the source's flow, gathering items into a list tied to [state]. */
class ListCollector(
    private val source: ItemSource,
    private val state: MutableState<*>,
) {
    suspend operator fun invoke() {
        // A new list per invocation, so repeated calls never share rows.
        val rows = ArrayList<Any?>()
        source.items().collect(ListStateCollector(rows, 4, state))
    }
}
