/*
 * The app's one screen: a scrolling column with the header, the error banner, the update card and
 * any notice, then either the logged-out screen (no session and no subscription) or the chosen
 * tab, with a bottom bar of four tabs below it.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MainScreen(vm: MainViewModel, status: VpnStatus, onConnect: () -> Unit, onDisconnect: () -> Unit) {
    val tab = rememberSaveable { mutableIntStateOf(0) }
    val loggedOut = vm.session == null && !vm.hasSubscription
    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(stringResource(R.string.logo), color = Gde.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // The banner shows the view model's error first, else the message of a VPN error;
            // closing it clears both.
            val error = vm.error ?: (status as? VpnStatus.Error)?.message
            if (error != null) {
                GCard(border = Gde.error) {
                    ErrorCardContent(error) {
                        vm.dismissError()
                        if (VpnState.status.value is VpnStatus.Error) VpnState.set(VpnStatus.Disconnected)
                    }(this)
                }
            }
            vm.update?.let { u ->
                GCard(border = Gde.accent) {
                    GTitle(stringResource(R.string.update_available, u.version))
                    GMuted(stringResource(R.string.update_hint))
                    Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        GButton(stringResource(R.string.download), vm::installUpdate)
                        GButton(stringResource(R.string.later), vm::dismissUpdate, kind = BtnKind.Outline)
                    }
                }
            }
            vm.notice?.let {
                GCard {
                    GMuted(it)
                    GLink(stringResource(R.string.understood), DismissNoticeAction(vm))
                }
            }
            if (loggedOut) {
                if (vm.tgStep == TgStep.Waiting) TelegramWaiting(vm)
                else GCard { LoginScreenContent(vm)(this) }
                GLink(
                    stringResource(if (vm.showLinkLogin) R.string.login_by_link_hide else R.string.login_by_link),
                    { vm.showLinkLogin = !vm.showLinkLogin },
                )
                if (vm.showLinkLogin) GCard { AddSubscriptionContent(vm)(this) }
            } else {
                MainScreenTabContent(vm, status, onConnect, onDisconnect, tab)(this)
            }
        }
        if (!loggedOut) {
            NavigationBar(containerColor = Gde.card) {
                listOf(
                    NavIcons.INSTANCE.home to R.string.nav_home,
                    NavIcons.INSTANCE.plans to R.string.nav_plans,
                    NavIcons.INSTANCE.guide to R.string.nav_guide,
                    NavIcons.INSTANCE.help to R.string.nav_help,
                ).forEachIndexed { i, (icon, label) ->
                    NavigationBarItem(
                        selected = tab.intValue == i,
                        onClick = {
                            tab.intValue = i
                            vm.onTabShown(i == 0)
                        },
                        icon = { BottomMenuIcon(icon)() },
                        label = { BottomMenuLabel(label)() },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Gde.accent,
                            selectedTextColor = Gde.accent,
                            indicatorColor = Gde.input,
                            unselectedIconColor = Gde.muted,
                            unselectedTextColor = Gde.muted,
                        ),
                    )
                }
            }
        }
    }
}

@Composable
fun FieldLabel(text: String) {
    Text(
        text,
        color = Gde.text,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
    )
}
