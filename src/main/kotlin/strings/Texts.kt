/*
 * Small text helpers.
 */
package strings

object Texts {
    /** The text cut to at most max characters. */
    fun clip(max: Int, text: String): String = if (text.length <= max) text else text.take(max)
}
