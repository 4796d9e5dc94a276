/*
 * Builds the sing-box JSON configuration that the core is started with: a tun inbound, each
 * node's own outbound, an "auto" group over all nodes, direct, dns and route sections. The
 * selected tag is used when it names a node, otherwise "auto".
 */
package pro.obvirio.app

import org.json.JSONArray
import org.json.JSONObject

object ConfigBuilder {
    fun buildOrNull(profile: Profile?, selectedTag: String?): String? {
        if (profile == null || profile.nodes.isEmpty()) return null
        val tags = profile.nodes.map { it.tag }
        val final = selectedTag?.takeIf { it in tags } ?: "auto"
        val outbounds = JSONArray()
        profile.nodes.forEach { outbounds.put(JSONObject(it.json)) }
        outbounds.put(JSONObject().put("type", "urltest").put("tag", "auto").put("outbounds", JSONArray(tags)))
        outbounds.put(JSONObject().put("type", "direct").put("tag", "direct"))
        val tun = JSONObject()
            .put("type", "tun").put("tag", "tun-in")
            .put("address", JSONArray(listOf("172.19.0.1/30", "fdfe:dcba:9876::1/126")))
            .put("mtu", 9000).put("auto_route", true).put("stack", "mixed")
        val dns = JSONObject()
            .put("servers", JSONArray()
                .put(JSONObject().put("type", "tls").put("tag", "remote").put("server", "1.1.1.1").put("detour", final))
                .put(JSONObject().put("type", "local").put("tag", "local")))
            .put("final", "remote")
        val route = JSONObject()
            .put("rules", JSONArray()
                .put(JSONObject().put("action", "sniff"))
                .put(JSONObject().put("protocol", "dns").put("action", "hijack-dns")))
            .put("final", final)
            .put("auto_detect_interface", true)
        return JSONObject()
            .put("log", JSONObject().put("level", "info"))
            .put("dns", dns)
            .put("inbounds", JSONArray().put(tun))
            .put("outbounds", outbounds)
            .put("route", route)
            .toString()
    }
}
