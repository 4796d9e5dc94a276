/*
 * Follows the system's default network through ConnectivityManager for the core: each change of
 * the default network, or of its interface, is told to the core's listener as an interface name
 * and index. network is the current default network, or null.
 */
package pro.obvirio.app

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.VpnService
import io.nekohasekai.libbox.InterfaceUpdateListener

class DefaultNetworkMonitor(service: VpnService) {
    private val connectivity = service.getSystemService(ConnectivityManager::class.java)
    private var callback: ConnectivityManager.NetworkCallback? = null

    @Volatile
    var network: Network? = null
        private set

    fun start(listener: InterfaceUpdateListener) {
        stop()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(n: Network) {
                network = n
                tell(listener, n, connectivity.getLinkProperties(n))
            }

            override fun onLinkPropertiesChanged(n: Network, lp: LinkProperties) {
                if (n == network) tell(listener, n, lp)
            }

            override fun onLost(n: Network) {
                if (n == network) network = null
            }
        }
        connectivity.registerDefaultNetworkCallback(cb)
        callback = cb
        connectivity.activeNetwork?.let { cb.onAvailable(it) }
    }

    private fun tell(listener: InterfaceUpdateListener, n: Network, lp: LinkProperties?) {
        val name = lp?.interfaceName ?: return
        val index = try { java.net.NetworkInterface.getByName(name)?.index } catch (_: Throwable) { null } ?: 0
        DebugLog.w("default network $n: $name ($index)")
        listener.updateDefaultInterface(name, index)
    }

    fun stop() {
        callback?.let { runCatching { connectivity.unregisterNetworkCallback(it) } }
        callback = null
        network = null
    }
}
