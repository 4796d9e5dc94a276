/*
 * Holds one proxy node with its raw JSON config and derives display strings from it: a protocol
 * label and a title built from the tag.
 */
package pro.obvirio.app

import org.json.JSONObject

data class Node(
    val tag: String,
    val type: String,
    val server: String,
    val port: Int,
    val json: String,
) {
    val protocolLabel: String
        get() = when (type) {
            "hysteria2" -> ""
            "vless" -> {
                // The json is re-parsed on every read; a reality block under tls takes precedence
                // over a ws transport.
                val tls = JSONObject(json).optJSONObject("tls")
                if (tls != null && tls.has("reality")) "VLESS Reality"
                else {
                    val t = JSONObject(json).optJSONObject("transport")
                    if (t?.optString("type") == "ws") "VLESS WS+TLS" else "VLESS"
                }
            }

            else -> type
        }

    val title: String
        get() = hideProtocol(tag)
}
