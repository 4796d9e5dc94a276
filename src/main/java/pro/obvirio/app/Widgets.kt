/*
 * Provides small Compose controls: a button that copies a string to the clipboard and briefly
 * shows a confirmation label, a row pairing a small spinner with muted text, and a tappable pill
 * whose text, background and border colors follow its active flag. Only the copy button keeps
 * state, a short-lived flag that swaps its label.
 */
package pro.obvirio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun CopyButton(label: String, modifier: Modifier = Modifier, kind: BtnKind = BtnKind.Outline, value: () -> String) {
    val clipboard = LocalClipboardManager.current
    // Remembered so the flag survives recomposition; while true, the button shows the copied
    // string resource instead of the label.
    var copied by remember { mutableStateOf(false) }
    // Keyed on the flag, the effect restarts each time it changes: when true it waits 1.5 s and
    // resets it, and the reset relaunches it as a no-op. Clicking again while the flag is already
    // true leaves the key unchanged, so the timer does not restart.
    LaunchedEffect(copied) { if (copied) { delay(1500); copied = false } }
    // The value lambda runs only inside onClick, so the text copied is read at click time rather
    // than during composition.
    GButton(if (copied) stringResource(R.string.copied) else label, modifier = modifier, kind = kind, onClick = {
        clipboard.setText(AnnotatedString(value()))                       // copy through the platform API
        copied = true
    })
}

@Composable
fun LoadingRow(text: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(16.dp), color = Gde.accent, strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        GMuted(text)
    }
}

@Composable
fun Pill(text: String, active: Boolean, onClick: () -> Unit) {
    Text(
        text,
        color = if (active) Gde.text else Gde.muted,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .background(if (active) Gde.accent.copy(alpha = 0.12f) else Color.Transparent, Gde.controlShape)
            .border(1.dp, if (active) Gde.accent else Gde.border, Gde.controlShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    )
}
