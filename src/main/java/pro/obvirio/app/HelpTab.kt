/*
 * Builds the help tab as five stacked cards (support, FAQ, agreement, about and resource stats)
 * from MainViewModel state, recomposing when the view model's observed fields change. The support
 * URL is resolved once at the top and shared by the support button and the agreement text. Button
 * taps call back into the view model (openLink, refresh, checkUpdate) instead of holding logic here.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.HelpTab(vm: MainViewModel) {
    // ссылка берётся из me либо из кэша профиля.
    // null = бэк не отдал URL -> предлагаем обновить статус.
    val me = vm.me
    // takeIf drops blank strings, so a blank value on me falls through to the profile; e.g.
    // me.supportUrl = " " with a non-blank profile URL yields the profile URL.
    val supportUrl = (me?.supportUrl?.takeIf { it.isNotBlank() }
        ?: vm.profile?.supportUrl?.takeIf { it.isNotBlank() })

    GCard {
        GTitle(stringResource(R.string.support_title))
        GMuted(stringResource(R.string.support_text))
        if (supportUrl != null) {
            GButton(text = stringResource(R.string.support_btn),
                onClick = { vm.openLink(supportUrl) },
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp))
        } else {
            GMuted(stringResource(R.string.support_unknown),
                modifier = Modifier.padding(top = 10.dp))
            // The outlined refresh button shows its loading state from vm.loading; once a URL
            // arrives, recomposition swaps this branch for the support button.
            GButton(text = stringResource(R.string.refresh),
                onClick = vm::refresh,
                modifier = Modifier.padding(top = 10.dp),
                loading = vm.loading, kind = BtnKind.Outline)
        }
    }

    // статичная карточка без зависимостей от состояния
    GCard {
        GTitle(stringResource(R.string.faq_title))
        GMuted(stringResource(R.string.faq_text))
    }

    // соглашение (скрываемое)
    var agrOpen by rememberSaveable { mutableStateOf(false) }
    GCard {
        GTitle(stringResource(R.string.agreement_title))
        // rememberSaveable keeps the expanded flag across recreation, and the label switches
        // between show and hide with it.
        GButton(text = stringResource(if (agrOpen) R.string.agr_hide else R.string.agr_show),
            onClick = { agrOpen = !agrOpen },
            modifier = Modifier.fillMaxWidth(), kind = BtnKind.Outline)
        if (agrOpen) {
            // When no support URL is known, the fallback string resource is substituted into the
            // agreement text.
            GMuted(stringResource(R.string.agreement_text,
                supportUrl ?: stringResource(R.string.support_fallback)),
                modifier = Modifier.padding(top = 14.dp))
        }
    }

    // О приложении + обновления + логи
    GCard {
        GTitle(stringResource(R.string.about_title))
        GMuted(stringResource(R.string.version_line, BuildConfig.VERSION_NAME))
        GMuted(stringResource(R.string.widget_hint), modifier = Modifier.padding(top = 10.dp))
        // The button's loading state follows vm.updateChecking, and any result note appears below
        // only while updateNote is non-null.
        GButton(text = stringResource(R.string.check_updates),
            onClick = { vm.checkUpdate(true) },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            loading = vm.updateChecking, kind = BtnKind.Outline)
        vm.updateNote?.let { GMuted(it, modifier = Modifier.padding(top = 10.dp)) }
        GMuted(stringResource(R.string.log_hint), modifier = Modifier.padding(top = 16.dp))
        // The log tail is supplied as a lambda, so it is read by CopyButton rather than during
        // composition.
        CopyButton(label = stringResource(R.string.copy_log),
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            value = { DebugLog.tail(250) })
    }

    // Статистика ресурсов по последним сессиям VPN.
    GCard {
        GTitle(stringResource(R.string.stats_title))
        GMuted(stringResource(R.string.stats_hint))
        val lines = ResourceStats.lines(5)
        if (lines.isEmpty()) GMuted(stringResource(R.string.stats_empty), modifier = Modifier.padding(top = 10.dp))
        lines.forEach { GMuted(it, modifier = Modifier.padding(top = 6.dp)) }
        CopyButton(label = stringResource(R.string.stats_copy),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            value = { ResourceStats.report() })
    }
}
