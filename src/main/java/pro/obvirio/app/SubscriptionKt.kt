@file:JvmName("SubscriptionKt")

package pro.obvirio.app

private val PROTOCOL_IN_BRACKETS = Regex("""\s*\((hysteria2?|hy2)\)""", RegexOption.IGNORE_CASE)

private val PROTOCOL_WORD = Regex("""hysteria2?|hy2""", RegexOption.IGNORE_CASE)

fun hideProtocol(text: String): String =
    text.replace(PROTOCOL_IN_BRACKETS, "").replace(PROTOCOL_WORD, "udp")
