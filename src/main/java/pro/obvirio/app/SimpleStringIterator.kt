/*
 * Adapts a Kotlin list to libbox's StringIterator; len() reports the full list size, not the count
 * remaining.
 */
package pro.obvirio.app

import io.nekohasekai.libbox.StringIterator

internal class SimpleStringIterator(values: List<String>) : StringIterator {
    private val delegate = values.iterator()
    private val size = values.size
    override fun hasNext(): Boolean = delegate.hasNext()
    override fun len(): Int = size
    override fun next(): String = delegate.next()
}
