/*
 * Chooses the main screen body from the shared tab index: 1 shows plans, 2 the guide and 3 help.
 * Any other value, including 0, shows home. Home also gets the VPN status, the connect and
 * disconnect callbacks and a lambda that sets the index to 1.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

class MainScreenTabContent(
    private val vm: MainViewModel,
    private val status: VpnStatus,
    private val onConnect: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val tab: MutableIntState
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        when (tab.intValue) {
            1 -> scope.PlansTab(vm)
            2 -> scope.GuideTab(vm)
            3 -> scope.HelpTab(vm)
            else -> scope.HomeTab(
                vm,
                status,
                onConnect,
                onDisconnect
            ) {
                // switches to the plans tab
                tab.intValue = 1
            }
        }
    }
}
