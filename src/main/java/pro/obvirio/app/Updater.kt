/*
 * Asks the API for the latest app version and its download address. check returns UpdateInfo when
 * that version is newer than the given one, else null; a failed fetch throws UpdateException.
 */
package pro.obvirio.app

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

data class UpdateInfo(val version: String, val url: String)

object Updater {
    fun check(version: String): UpdateInfo? {
        val latest = try {
            val c = URL(AppApi.BASE + "/api/app/version").openConnection() as HttpURLConnection
            c.connectTimeout = 15_000
            c.readTimeout = 20_000
            try {
                if (c.responseCode != 200) throw UpdateException("HTTP ${c.responseCode}")
                val j = JSONObject(c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
                UpdateInfo(j.getString("version"), j.getString("url"))
            } finally {
                c.disconnect()
            }
        } catch (e: IOException) {
            throw UpdateException("network: ${e.message}")
        } catch (e: JSONException) {
            throw UpdateException("bad answer: ${e.message}")
        }
        return latest.takeIf { newer(it.version, version) }
    }

    /** Compares dotted versions part by part as numbers: 0.5.10 is newer than 0.5.9. */
    internal fun newer(candidate: String, current: String): Boolean {
        val a = candidate.split('.').map { it.toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
