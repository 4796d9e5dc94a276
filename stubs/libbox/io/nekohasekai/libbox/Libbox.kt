/*
 * STAND-IN for io.nekohasekai.libbox, the sing-box core library, which no registry serves. It is
 * a plain stand-in that lets the app's code run: newService parses the configuration, start()
 * reads the tun inbound, starts the platform's default-interface monitor and opens the TUN through
 * the platform with those options; close() undoes it. No traffic is routed.
 */
package io.nekohasekai.libbox

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SetupOptions {
    var basePath: String = ""
    var workingPath: String = ""
    var tempPath: String = ""
    var fixAndroidStack: Boolean = false
}

object Libbox {
    /** The stand-in keeps no files, so it has nothing to prepare in these paths. */
    @JvmStatic
    fun setup(options: SetupOptions) = Unit

    @JvmStatic
    fun newService(config: String, platform: PlatformInterface): BoxService {
        val json = try {
            JSONObject(config)
        } catch (e: JSONException) {
            throw Exception("decode config: ${e.message}")
        }
        return BoxService(json, platform)
    }
}

class BoxService internal constructor(private val config: JSONObject, private val platform: PlatformInterface) {
    private var state = "created"

    private val listener = object : InterfaceUpdateListener {
        override fun updateDefaultInterface(interfaceName: String, interfaceIndex: Int) {
            platform.writeLog("default interface: $interfaceName ($interfaceIndex)")
        }
    }

    fun start() {
        check(state == "created") { "service already $state" }
        val inbounds = config.optJSONArray("inbounds") ?: JSONArray()
        val tun = (0 until inbounds.length()).map { inbounds.getJSONObject(it) }.firstOrNull { it.optString("type") == "tun" }
        platform.startDefaultInterfaceMonitor(listener)
        if (tun != null) {
            try {
                platform.openTun(TunOptions(tun))
            } catch (e: Exception) {
                platform.closeDefaultInterfaceMonitor(listener)
                state = "closed"
                throw Exception("start inbound/tun[${tun.optString("tag")}]: open tun: ${e.message}")
            }
        }
        state = "started"
        platform.writeLog("sing-box started")
    }

    fun close() {
        if (state != "closed") platform.closeDefaultInterfaceMonitor(listener)
        state = "closed"
        platform.writeLog("sing-box closed")
    }

    fun pause() {
        state = "paused"
        platform.writeLog("service paused")
    }

    fun wake() {
        state = "started"
        platform.writeLog("service woken")
    }

    fun resetNetwork() {
        platform.writeLog("network reset")
    }
}
