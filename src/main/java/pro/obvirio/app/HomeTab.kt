/*
 * Builds the home tab from MainViewModel state and the current VpnStatus. With a subscription it
 * stacks cards for connecting, subscription status and traffic, server choice and share links.
 * Without one, a single card shows loading, "no subscription" or a retry prompt. An account card
 * always comes last. HomeTab computes once whether the tunnel is idle and passes that down to lock
 * server picking and logout. Every action goes back out through view-model calls or the caller's
 * callbacks.
 */
package pro.obvirio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Declared on ColumnScope so each card is laid out as a child of the caller's column, in the order
 * written below.
 */
@Composable
fun ColumnScope.HomeTab(
    vm: MainViewModel,
    status: VpnStatus,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onGoPlans: () -> Unit,
) {
    val active = vm.hasSubscription
    // Connecting, Connected and Disconnecting all leave this false, so server rows and logout stay
    // locked until the tunnel is idle or has failed.
    val pickable = status is VpnStatus.Disconnected || status is VpnStatus.Error
    if (active) {
        VpnCard(status, onConnect, onDisconnect)
        SubscriptionCard(vm)
        ServersCard(vm, pickable)
        // Passing true allows the revoke button, which LinksCard still shows only when a session
        // exists.
        LinksCard(vm, true)
    } else {
        NoProfileCard(vm, onGoPlans)
    }
    AccountCard(vm, pickable)
}

@Composable
private fun NoProfileCard(vm: MainViewModel, onGoPlans: () -> Unit) {
    GCard {
        GTitle(stringResource(R.string.sub_title))
        // Loading is checked first, so the spinner wins even when noSubscription is also true; the
        // else branch covers any other state without a profile and offers a retry.
        when {
            vm.loading -> LoadingRow(stringResource(R.string.loading_account))
            vm.noSubscription -> {
                GMuted(stringResource(R.string.no_sub_text))
                GButton(stringResource(R.string.go_plans), onGoPlans, Modifier.fillMaxWidth().padding(top = 16.dp))
                GButton(
                    stringResource(R.string.check_again),
                    vm::refresh,
                    Modifier.fillMaxWidth().padding(top = 12.dp),
                    kind = BtnKind.Outline,
                )
            }
            else -> {
                GMuted(stringResource(R.string.loading_account_text))
                GButton(stringResource(R.string.retry), vm::refresh, Modifier.fillMaxWidth().padding(top = 16.dp))
            }
        }
    }
}

/**
 * Assumes vm.profile is set whenever this card is shown; the !! throws if it is null.
 */
@Composable
private fun ServersCard(vm: MainViewModel, canPick: Boolean) {
    val profile = vm.profile!!
    GCard {
        GTitle(stringResource(R.string.servers))
        if (!canPick) GMuted(stringResource(R.string.servers_locked), Modifier.padding(bottom = 10.dp))

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The automatic choice is stored as a null selection, so it is highlighted exactly
            // when no node tag is selected.
            NodeRow(
                stringResource(R.string.node_auto),
                stringResource(R.string.node_auto_sub),
                vm.selected == null,
                canPick,
            ) {
                vm.select(null)
            }
            // Nodes are matched by tag, so the row whose tag equals vm.selected is highlighted and
            // tapping passes that tag to vm.select.
            profile.nodes.forEach { node ->
                NodeRow(node.title, node.protocolLabel, vm.selected == node.tag, canPick) {
                    vm.select(node.tag)
                }
            }
        }
    }
}

@Composable
private fun SubscriptionCard(vm: MainViewModel) {
    val pr = vm.profile!!
    GCard {
        GTitle(stringResource(R.string.sub_title))
        SubscriptionStatusLine(vm)
        // Traffic is download plus upload; a total of zero or less is shown as unlimited, e.g.
        // totalBytes = 0 gives used_unlimited with only the used amount.
        val used = pr.downloadBytes + pr.uploadBytes
        val usage = if (pr.totalBytes > 0) {
            stringResource(R.string.used_of, fmt(used), fmt(pr.totalBytes))
        } else {
            stringResource(R.string.used_unlimited, fmt(used))
        }
        GMuted(usage, Modifier.padding(top = 10.dp))
        // The button shows its loading state while the view model is loading, and pressing it
        // calls refresh.
        GButton(
            stringResource(R.string.refresh),
            vm::refresh,
            Modifier.padding(top = 12.dp),
            kind = BtnKind.Outline,
            loading = vm.loading,
        )
    }
}

@Composable
fun SubscriptionStatusLine(vm: MainViewModel) {
    val me = vm.me
    val profile = vm.profile
    // Account data in vm.me takes priority over the profile; the first matching case wins, and its
    // Boolean picks green for true and red for false.
    val (text, ok) = when {
        me != null && !me.hasSubscription -> stringResource(R.string.sub_none) to false
        me != null && me.unlimited -> stringResource(R.string.sub_unlimited) to true
        me != null && me.expiresAtMs > 0 && me.daysLeft != null ->
            stringResource(R.string.sub_active, formatDate(me.expiresAtMs), me.daysLeft) to true
        profile != null && profile.expireAt > 0 -> {
            // expireAt is in seconds and is scaled to milliseconds before it is compared with the
            // clock; for example, 1 ms left gives (1 + 86,399,999) / 86,400,000 = 1 day, and
            // 86,400,001 ms gives 2.
            val ms = profile.expireAt * 1000 - System.currentTimeMillis()
            if (ms <= 0) {
                stringResource(R.string.sub_expired_on, formatDate(profile.expireAt * 1000)) to false
            } else {
                // Remaining time rounded up to whole days
                val days = ((ms + 86_399_999) / 86_400_000).toInt()
                stringResource(R.string.sub_active, formatDate(profile.expireAt * 1000), days) to true
            }
        }
        // A profile with no positive expiry time is treated as unlimited.
        profile != null -> stringResource(R.string.sub_unlimited) to true
        else -> stringResource(R.string.sub_none) to false
    }
    Text(
        text,
        color = if (ok) Gde.success else Gde.error,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 22.sp,
    )
}

@Composable
fun LinksCard(vm: MainViewModel, showRevoke: Boolean) {
    val me = vm.me
    // The stored url is used only when there is no session, so a signed-in account never shows it
    // in place of a missing main link.
    val mainLink = me?.mainLink?.takeIf(String::isNotBlank)
        ?: vm.url.takeIf { it.isNotBlank() && vm.session == null }
    // Blank or missing links are dropped while the main, v2box, onexray order is kept, so the card
    // lists only links it can copy.
    val rows = listOf(
        R.string.link_label_main to mainLink,
        R.string.link_label_v2box to me?.v2boxLink?.takeIf(String::isNotBlank),
        R.string.link_label_onexray to me?.onexrayLink?.takeIf(String::isNotBlank),
    ).mapNotNull { (labelId, value) -> value?.let { labelId to it } }
    // rememberSaveable keeps the confirmation dialog open across configuration changes such as
    // rotation.
    var confirm by rememberSaveable { mutableStateOf(false) }

    GCard {
        GTitle(stringResource(R.string.links_title))
        if (rows.isEmpty()) {
            GMuted(stringResource(R.string.link_after))
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                rows.forEach { (labelId, link) ->
                    Column {
                        GMuted(stringResource(labelId), Modifier.padding(bottom = 6.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .background(Gde.input, Gde.controlShape)
                                .border(1.dp, Gde.border, Gde.controlShape)
                                .padding(horizontal = 12.dp, vertical = 10.dp)
                        ) {
                            Text(
                                link,
                                color = Gde.text,
                                fontSize = 13.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                        // The value is passed as a lambda that returns this row's link.
                        CopyButton(
                            stringResource(R.string.copy),
                            Modifier.fillMaxWidth().padding(top = 8.dp),
                            value = { link },
                        )
                    }
                }
            }
            // Revoking needs a session, so accounts reached only by link never see the button or
            // its error text.
            if (showRevoke && vm.session != null) {
                vm.revokeError?.let {
                    Text(
                        it,
                        Modifier.padding(top = 10.dp),
                        color = Gde.error,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                    )
                }
                GButton(
                    stringResource(R.string.revoke),
                    { confirm = true },
                    Modifier.fillMaxWidth().padding(top = 14.dp),
                    kind = BtnKind.Outline,
                    loading = vm.revoking,
                )
            }
        }
    }

    // The dialog sits outside the card, and the confirm handler closes it before calling
    // revokeLinks, so it cannot be confirmed twice.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = { Text(stringResource(R.string.revoke)) },
            text = { Text(stringResource(R.string.revoke_confirm)) },
            confirmButton = {
                GLink(stringResource(R.string.revoke_yes), {
                    confirm = false
                    vm.revokeLinks()
                })
            },
            dismissButton = {
                GLink(stringResource(R.string.cancel), { confirm = false })
            },
            containerColor = Gde.card,
            titleContentColor = Gde.text,
            textContentColor = Gde.muted,
        )
    }
}

@Composable
private fun VpnCard(status: VpnStatus, onConnect: () -> Unit, onDisconnect: () -> Unit) {
    // While a transition is in progress the button is disabled and shows a spinner; when connected
    // it switches to a red disconnect action.
    val busy = status is VpnStatus.Connecting || status is VpnStatus.Disconnecting
    val on = status is VpnStatus.Connected
    GCard {
        // The when covers every VpnStatus case; Error is matched with is, unlike the other cases.
        val (label, color) = when (status) {
            VpnStatus.Connected -> R.string.status_connected to Gde.success
            VpnStatus.Connecting -> R.string.status_connecting to Gde.muted
            VpnStatus.Disconnecting -> R.string.status_disconnecting to Gde.muted
            is VpnStatus.Error -> R.string.status_error to Gde.error
            VpnStatus.Disconnected -> R.string.status_disconnected to Gde.muted
        }
        Text(stringResource(label), color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        GButton(
            text = stringResource(if (on) R.string.disconnect else R.string.connect),
            onClick = if (on) onDisconnect else onConnect,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            enabled = !busy,
            loading = busy,
            kind = if (on) BtnKind.Danger else BtnKind.Primary,
        )
    }
}

@Composable
private fun AccountCard(vm: MainViewModel, vpnIdle: Boolean) {
    val me = vm.me
    // The account email wins, and the locally stored accountEmail is the fallback; blank values
    // count as absent.
    val mail = me?.email?.takeIf(String::isNotBlank) ?: vm.accountEmail.takeIf(String::isNotBlank)
    // A username is shown with an @ prefix; without one, the numeric Telegram id is formatted
    // through a string resource.
    val tg = me?.username?.takeIf(String::isNotBlank)?.let { "@$it" }
        ?: me?.telegramId?.let { stringResource(R.string.account_tg_id, it) }
    GCard {
        GTitle(stringResource(R.string.account_title))
        mail?.let { GMuted(stringResource(R.string.account_email, it)) }
        tg?.let { GMuted(stringResource(R.string.account_telegram, it)) }
        // With neither email nor Telegram identity, the account is described as signed in by link.
        if (mail == null && tg == null) GMuted(stringResource(R.string.account_by_link))
        GButton(stringResource(R.string.logout), {
            // While the tunnel is busy, logout is refused and a localized error goes to the view
            // model.
            if (vpnIdle) vm.logout()
            else vm.showError(vm.text(R.string.err_logout_vpn))
        }, Modifier.fillMaxWidth().padding(top = 14.dp), kind = BtnKind.Outline)
    }
}

/**
 * Uses the JVM default date style, locale and time zone, so the same timestamp can render
 * differently on different devices.
 */
private fun formatDate(ms: Long): String =
    DateFormat.getDateInstance().format(Date(ms))

/**
 * One choice in the servers card; the selected row has an accent border, and a disabled row
 * ignores taps and is dimmed.
 */
@Composable
private fun NodeRow(title: String, subtitle: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .border(1.dp, if (selected) Gde.accent else Gde.border, Gde.controlShape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = if (enabled) Gde.text else Gde.muted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle.isNotBlank()) GMuted(subtitle)
        }
        if (selected) Text("✓", color = Gde.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Byte count in binary units with one decimal above bytes: 1536 gives "1.5 KB".
 */
private fun fmt(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var v = bytes.toDouble()
    var i = 0
    while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
    return if (i == 0) "$bytes B" else String.format(Locale.US, "%.1f %s", v, units[i])
}
