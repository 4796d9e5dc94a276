/*
 * Composable that shows the string resource given by label on one line, capped by maxLines = 1.
 */
package pro.obvirio.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal class BottomMenuLabel(private val label: Int) {
    @Composable
    operator fun invoke() {
        Text(stringResource(label), fontSize = 12.sp, maxLines = 1)
    }
}
