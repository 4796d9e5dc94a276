/*
 * Shows a card while a Telegram sign-in is pending: a title, a spinner with explanatory text, an
 * optional error note and three stacked full-width buttons. The composable only reads vm.tgNote
 * and vm.tgUrl and sends clicks to vm.openTelegram, the clipboard and vm.cancelTelegramLogin, so
 * all login state stays in MainViewModel.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Карточка ожидания подтверждения входа через Telegram. */
@Composable
fun TelegramWaiting(vm: MainViewModel) {
    // The clipboard manager is read here during composition because a CompositionLocal cannot be
    // read inside the non-composable click lambda below.
    val clip = LocalClipboardManager.current
    GCard {
        Text(
            stringResource(R.string.tg_waiting_title),
            color = Gde.text,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(18.dp), color = Gde.accent, strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the width left after the 18 dp spinner and 12 dp spacer,
            // so long text wraps instead of pushing the row wider.
            Text(
                stringResource(R.string.tg_waiting_text),
                Modifier.weight(1f),
                color = Gde.muted,
                fontSize = 14.sp,
                lineHeight = 21.sp
            )
        }
        // Copying the property into a local lets the null check smart-cast it to non-null text,
        // which a repeated property read would not allow.
        val tgNote = vm.tgNote
        if (tgNote != null) {
            Text(
                tgNote,
                Modifier.padding(top = 12.dp),
                color = Gde.error,
                fontSize = 14.sp,
                lineHeight = 21.sp
            )
        }
        // The first button gets 16 dp top padding and the later ones 8 dp, which separates the
        // action group from the text above.
        GButton(
            stringResource(R.string.tg_open_again),
            vm::openTelegram,
            Modifier.fillMaxWidth().padding(top = 16.dp),
            color = TgBlue
        )
        // Копирует ссылку на бота в буфер обмена
        GButton(
            stringResource(R.string.tg_copy_link),
            { clip.setText(AnnotatedString(vm.tgUrl)) },
            Modifier.fillMaxWidth().padding(top = 8.dp),
            kind = BtnKind.Outline
        )
        // Cancelling is left entirely to the view model; this card does not hide itself.
        GButton(
            stringResource(R.string.cancel),
            vm::cancelTelegramLogin,
            Modifier.fillMaxWidth().padding(top = 8.dp),
            kind = BtnKind.Outline
        )
    }
}
