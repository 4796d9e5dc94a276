/*
 * STAND-IN for the platform side of io.nekohasekai.libbox (the sing-box core library): the
 * interface the app implements for the core, and the option, interface and iterator types that
 * cross it. Only the members that the app calls or overrides.
 */
package io.nekohasekai.libbox

import org.json.JSONArray
import org.json.JSONObject

/**
 * Declares the calls the core makes into the app and the value types that cross them. TunOptions
 * reads its tun inbound's JSON anew on each property access and splits every "host/bits" entry,
 * taking 32, or 128 for a host with a colon, when the length is missing or not a number. Each
 * address family comes out as its own RoutePrefixIterator.
 */
interface PlatformInterface {
    fun openTun(options: TunOptions): Int
    fun autoDetectInterfaceControl(fd: Int)
    fun clearDNSCache()
    fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener)
    fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener)
    fun getInterfaces(): NetworkInterfaceIterator
    fun localDNSTransport(): LocalDNSTransport?
    fun findConnectionOwner(ipProtocol: Int, sourceAddress: String, sourcePort: Int, destinationAddress: String, destinationPort: Int): Int
    fun packageNameByUid(uid: Int): String
    fun uidByPackageName(packageName: String): Int
    fun systemCertificates(): StringIterator
    fun usePlatformAutoDetectInterfaceControl(): Boolean
    fun useProcFS(): Boolean
    fun writeLog(message: String)
    fun sendNotification(notification: Notification)
    fun underNetworkExtension(): Boolean
    fun includeAllNetworks(): Boolean
    fun readWIFIState(): WIFIState?
}

interface InterfaceUpdateListener {
    fun updateDefaultInterface(interfaceName: String, interfaceIndex: Int)
}

interface StringIterator {
    fun hasNext(): Boolean
    fun len(): Int
    fun next(): String
}

interface NetworkInterfaceIterator {
    fun hasNext(): Boolean
    fun next(): NetworkInterface
}

interface LocalDNSTransport

class WIFIState

class Notification

class NetworkInterface {
    var index: Int = 0
    var mtu: Int = 0
    var name: String = ""
    var addresses: StringIterator? = null
    var flags: Int = 0
    var type: Int = 0
    var dnsServer: StringIterator? = null
    private var meteredFlag = false

    fun setMetered(metered: Boolean) {
        meteredFlag = metered
    }
}

class StringBox(@JvmField val value: String)

class RoutePrefix(private val host: String, private val bits: Int) {
    fun address(): String = host
    fun prefix(): Int = bits
}

class RoutePrefixIterator(prefixes: List<RoutePrefix>) {
    private val it = prefixes.iterator()
    fun hasNext(): Boolean = it.hasNext()
    fun next(): RoutePrefix = it.next()
}

/** Options of a tun inbound ("address", "mtu", "auto_route", "route_address", "route_exclude_address"). */
class TunOptions(private val inbound: JSONObject) {
    private fun prefixes(key: String): List<RoutePrefix> {
        val arr = inbound.optJSONArray(key) ?: JSONArray()
        return (0 until arr.length()).map {
            val (host, bits) = arr.getString(it).split('/', limit = 2).let { p -> p[0] to p.getOrElse(1) { "" } }
            RoutePrefix(host, bits.toIntOrNull() ?: if (':' in host) 128 else 32)
        }
    }

    private fun family(key: String, v6: Boolean) =
        RoutePrefixIterator(prefixes(key).filter { (':' in it.address()) == v6 })

    val mtu: Int get() = inbound.optInt("mtu", 9000)
    val autoRoute: Boolean get() = inbound.optBoolean("auto_route")
    val inet4Address get() = family("address", false)
    val inet6Address get() = family("address", true)
    val inet4RouteAddress get() = family("route_address", false)
    val inet6RouteAddress get() = family("route_address", true)
    val inet4RouteExcludeAddress get() = family("route_exclude_address", false)
    val inet6RouteExcludeAddress get() = family("route_exclude_address", true)

    /** The tun's own first IPv4 address, where the core answers DNS. */
    val dnsServerAddress: StringBox
        get() = StringBox(prefixes("address").firstOrNull { ':' !in it.address() }?.address() ?: "172.19.0.1")
}
