/*
 * Persists settings, the stats array and the last profile in one private SharedPreferences file,
 * with typed properties over single keys. A profile is stored as one JSON object whose nodes keep
 * each node's raw config, and it is rebuilt from that object on load.
 */
package pro.obvirio.app

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class Store(ctx: Context) {
    /**
     * Writes use apply(), which updates the in-memory values at once and commits to disk
     * asynchronously.
     */
    private val prefs = ctx.getSharedPreferences("obvirio", Context.MODE_PRIVATE)

    var email: String?
        get() = prefs.getString("email", null)
        set(value) = prefs.edit().putString("email", value).apply()

    var url: String?
        get() = prefs.getString("url", null)
        set(value) = prefs.edit().putString("url", value).apply()

    var selectedTag: String?
        get() = prefs.getString("selected", null)
        set(value) = prefs.edit().putString("selected", value).apply()

    var lastUpdate: Long
        get() = prefs.getLong("updated", 0)
        set(value) = prefs.edit().putLong("updated", value).apply()

    var statsJson: String?
        get() = prefs.getString("stats", null)
        set(value) = prefs.edit().putString("stats", value).apply()

    // Серверная сессия; null — сохранённой сессии нет.
    var session: String?
        get() = prefs.getString("session", null)
        set(value) = prefs.edit().putString("session", value).apply()

    fun saveProfile(pr: Profile) {
        val json = JSONObject().apply {
            // A null title or support link is stored as an empty string, and loadProfile() turns
            // empty back into null.
            put("title", pr.title ?: "")
            put("up", pr.uploadBytes)
            put("down", pr.downloadBytes)
            put("total", pr.totalBytes)
            put("exp", pr.expireAt)
            put("int", pr.updateIntervalHours)
            put("support", pr.supportUrl ?: "")
            // Each node's own config object is stored, so loadProfile() reads tag, type, server
            // and server_port from it rather than from separate Node fields.
            put("nodes", JSONArray(pr.nodes.map { JSONObject(it.json) }))
        }
        prefs.edit().putString("profile", json.toString()).apply()
    }

    fun loadProfile(): Profile? {
        // Returns null when no profile is saved, and also when any parse step below fails.
        val text = prefs.getString("profile", null) ?: return null
        return runCatching {
            val json = JSONObject(text)
            val nodesJson = json.getJSONArray("nodes")
            val nodes = (0 until nodesJson.length()).map {
                val obj = nodesJson.getJSONObject(it)
                // A node without tag or type fails the whole load; a missing server or server_port
                // becomes an empty string or 0.
                Node(
                    tag = obj.getString("tag"),
                    type = obj.getString("type"),
                    server = obj.optString("server"),
                    port = obj.optInt("server_port"),
                    json = obj.toString(),
                )
            }
            // A missing interval defaults to 12 hours, while missing counters and expiry read as
            // 0.
            Profile(
                title = json.optString("title").ifEmpty { null },
                nodes = nodes,
                uploadBytes = json.optLong("up"),
                downloadBytes = json.optLong("down"),
                totalBytes = json.optLong("total"),
                expireAt = json.optLong("exp"),
                updateIntervalHours = json.optInt("int", 12),
                supportUrl = json.optString("support").ifEmpty { null },
            )
        }.getOrNull()
    }

    /**
     * Removes every key, including email, session and the saved stats.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
