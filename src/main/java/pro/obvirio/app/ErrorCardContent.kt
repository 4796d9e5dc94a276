/*
 * Shows an error message in the error color with two links beneath it. One link calls onClose, and
 * the other copies the tail of the debug log to the clipboard.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ErrorCardContent(private val text: String, private val onClose: () -> Unit) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text,
            color = Gde.error,
            fontSize = 14.sp,
            lineHeight = 21.sp,
        )
        // The clipboard is read here, during composition, because CompositionLocal.current cannot
        // be read inside the non-composable click lambda below.
        val clipboard = LocalClipboardManager.current
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            GLink(stringResource(R.string.understood), onClose)
            GLink(
                stringResource(R.string.copy_log),
                {
                    // DebugLog.tail(120) is evaluated at click time, so the copied text reflects
                    // the log as it is when tapped.
                    clipboard.setText(
                        AnnotatedString(DebugLog.tail(120))
                    )
                },
            )
        }
    }
}
