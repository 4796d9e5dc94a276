/*
 * The VPN's status, shared by the service, the screen, the widget and App: one StateFlow that
 * starts Disconnected and is replaced through set.
 */
package pro.obvirio.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

sealed class VpnStatus {
    object Disconnected : VpnStatus()
    object Connecting : VpnStatus()
    object Connected : VpnStatus()
    object Disconnecting : VpnStatus()
    data class Error(val message: String) : VpnStatus()
}

object VpnState {
    private val flow = MutableStateFlow<VpnStatus>(VpnStatus.Disconnected)
    val status: StateFlow<VpnStatus> = flow

    fun set(status: VpnStatus) {
        flow.value = status
    }
}
