/*
 * STAND-IN for the phone's TUN device: Robolectric, the host here, has no VpnService.Builder
 * part (its address checks use libcore, which the JVM lacks), so this keeps the addresses, routes
 * and DNS servers given to the builder, and establish() hands out a descriptor of a fresh
 * temporary file instead of a TUN.
 */
package standin

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var real: VpnService.Builder
    val addresses = ArrayList<String>()
    val routes = ArrayList<String>()
    val dnsServers = ArrayList<String>()

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = real.also { addresses += "$address/$prefixLength" }

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = real.also { routes += "$address/$prefixLength" }

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = real.also { dnsServers += address }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        established = this
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /** The builder of the latest TUN. */
        var established: ShadowVpnBuilder? = null
    }
}
