/*
 * Drives the app's single screen and starts or stops the VPN service. onCreate sets Compose
 * content that observes the shared VpnState status and sends each connect request through the VPN
 * consent check in requestVpnPermission; connect then builds a config from the view model and
 * starts ObvirioVpnService. An auto-connect flag, set from the launching or a new intent, is
 * consumed once by a LaunchedEffect that connects only when a subscription exists and the VPN is
 * idle or in error.
 */
package pro.obvirio.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Single-activity Compose app. Handles VPN permission + service control.
 */
class MainActivity : ComponentActivity() {

    val vm: MainViewModel by viewModels()

    /**
     * Held in Compose state so that setting it from onNewIntent restarts the LaunchedEffect keyed
     * on it.
     */
    var autoConnect by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start, so that restoring the activity with the same intent does not
        // auto-connect again.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_AUTO_CONNECT, false)) {
            autoConnect = true
        }
        // Android 13+ asks for POST_NOTIFICATIONS at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The result callback is empty, so a refused notification permission changes nothing
            // here.
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
                .launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            ObvirioTheme {
                Surface(color = Gde.bg) {
                    val status by VpnState.status.collectAsStateWithLifecycle()
                    val vpnPermissionLauncher = rememberLauncherForActivityResult(
                        ActivityResultContracts.StartActivityForResult()
                    ) {
                        if (it.resultCode == RESULT_OK) {
                            connect(vm)
                        } else {
                            // A refused consent dialog is reported through the shared VpnState as
                            // an error, so the screen shows it like any other status.
                            VpnState.set(VpnStatus.Error(vm.text(R.string.vpn_permission_denied)))
                        }
                    }
                    val onConnect = { requestVpnPermission(vm, vpnPermissionLauncher) }
                    val onDisconnect = { stopVpn() }

                    LaunchedEffect(autoConnect) {
                        if (autoConnect) {
                            // The flag is cleared and the extra removed before connecting, so a
                            // later recomposition or recreation with the same intent cannot
                            // connect twice.
                            autoConnect = false
                            intent.removeExtra(EXTRA_AUTO_CONNECT)
                            // For example, with a subscription and status Error it connects again,
                            // while with status Connected it does nothing.
                            if (vm.hasSubscription && (status is VpnStatus.Disconnected || status is VpnStatus.Error)) {
                                onConnect()
                            }
                        }
                    }
                    MainScreen(vm, status, onConnect, onDisconnect)
                }
            }
        }
    }

    private fun connect(vm: MainViewModel) {
        val config = vm.buildConfig()
        // A null config means there is nothing to connect with, so the service is never started.
        if (config == null) {
            vm.showError(vm.text(R.string.add_sub_first))
            return
        }
        ObvirioVpnService.start(this, config)
    }

    private fun requestVpnPermission(
        vm: MainViewModel,
        launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
    ) {
        // prepare returns null when the user has already given VPN consent, so connect runs
        // without showing the dialog.
        val prepareIntent = VpnService.prepare(this)
        if (prepareIntent != null) {
            launcher.launch(prepareIntent)
        } else {
            connect(vm)
        }
    }

    private fun stopVpn() {
        ObvirioVpnService.stop(this)
    }

    companion object {
        const val EXTRA_AUTO_CONNECT = "pro.obvirio.app.AUTO_CONNECT"
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that removeExtra in the effect acts on this new one.
        setIntent(intent)
        if (intent.getBooleanExtra(EXTRA_AUTO_CONNECT, false)) {
            autoConnect = true
        }
    }

    override fun onResume() {
        super.onResume()
        vm.onAppResumed()
    }
}
