/*
 * STAND-IN for the phone's TUN device: Robolectric, the host here, has no VpnService.Builder
 * part, so establish() hands out a descriptor of a fresh temporary file instead of a TUN.
 */
package standin

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
