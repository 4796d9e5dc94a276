/*
 * Shared Compose styling for the app: a dark Material 3 color scheme and small building blocks (a
 * card, a button, a text link, a title, muted text and text-field colors). Every piece reads its
 * colors and shapes from Gde, so changing a Gde value restyles all of them together. The
 * components set their colors explicitly instead of relying on the scheme. ObvirioTheme wraps the
 * UI so that plain Material widgets placed beside them match.
 */
package pro.obvirio.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fully opaque ARGB constant (alpha byte 0xFF) kept outside Gde; it can be passed as GButton's
 * color override.
 */
val TgBlue: Color = Color(0xFF229ED9)

// ── Layout primitives (card, buttons, type) ───────────────────────────────────
@Composable
fun GCard(
    modifier: Modifier = Modifier,
    border: Color = Gde.border,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, and padding is applied last so the 20dp inset falls
    // inside the background and border, which share Gde.cardShape so their corners line up.
    Column(
        modifier
            .fillMaxWidth()
            .background(Gde.card, Gde.cardShape)
            .border(1.dp, border, Gde.cardShape)
            .padding(20.dp)
    ) { content() }
}

@Composable
fun GButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    kind: BtnKind = BtnKind.Primary,
    color: Color? = null,
) {
    // An explicit color wins; otherwise Danger uses Gde.error and any other kind uses Gde.accent.
    // For example, kind = Danger with color = null gives Gde.error, while Primary with color =
    // TgBlue gives TgBlue. The Outline branch below never reads base.
    val base = color ?: if (kind == BtnKind.Danger) Gde.error else Gde.accent
    val colors = when (kind) {
        BtnKind.Outline -> ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Gde.accent,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Gde.accent.copy(alpha = 0.5f),
        )
        else -> ButtonDefaults.buttonColors(
            containerColor = base,
            contentColor = Color.White,
            disabledContainerColor = base.copy(alpha = 0.5f),
            disabledContentColor = Color.White.copy(alpha = 0.5f),
        )
    }
    // Button's border is not state-aware, so the outline is dimmed by hand to half alpha whenever
    // the button is disabled or loading, matching the disabled content color.
    val border = if (kind == BtnKind.Outline)
        BorderStroke(1.dp, if (enabled && !loading) Gde.accent else Gde.accent.copy(alpha = 0.5f))
    else null
    // Loading also disables the button, so onClick cannot fire again while work is in progress;
    // the 48dp minimum height keeps the touch target size.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = Gde.controlShape,
        colors = colors,
        border = border,
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    ) {
        if (loading) {
            // LocalContentColor makes the spinner follow the text color; since loading always
            // disables the button, that is the half-alpha disabled content color.
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
                color = LocalContentColor.current,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun GLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // A disabled link switches to Gde.muted rather than a faded accent.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        colors = ButtonDefaults.textButtonColors(contentColor = Gde.accent, disabledContentColor = Gde.muted),
    ) { Text(text, fontSize = 14.sp) }
}

@Composable
fun GTitle(text: String) {
    // The 14dp bottom gap is built in and there is no modifier parameter, so spacing under every
    // title is fixed here.
    Text(text, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Gde.text,
        modifier = Modifier.padding(bottom = 14.dp))
}

@Composable
fun GMuted(text: String, modifier: Modifier = Modifier) {
    // The line height is 1.5 times the 14sp font, which spaces out wrapped multi-line text.
    Text(text, fontSize = 14.sp, color = Gde.muted, lineHeight = 21.sp, modifier = modifier)
}

/**
 * Only the focused and unfocused states are set; error and disabled states keep the
 * OutlinedTextFieldDefaults values.
 */
@Composable
fun gFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Gde.text,
    unfocusedTextColor = Gde.text,
    focusedContainerColor = Gde.input,
    unfocusedContainerColor = Gde.input,
    cursorColor = Gde.accent,
    focusedBorderColor = Gde.accent,
    unfocusedBorderColor = Gde.border,
    focusedPlaceholderColor = Gde.muted,
    unfocusedPlaceholderColor = Gde.muted,
)

// ── Theme wrapper ─────────────────────────────────────────────────────────────
@Composable
fun ObvirioTheme(content: @Composable () -> Unit) {
    // surfaceVariant reuses Gde.card, so variant surfaces look the same as cards.
    val colors = darkColorScheme(
        primary = Gde.accent,
        onPrimary = Color.White,
        background = Gde.bg,
        onBackground = Gde.text,
        surface = Gde.card,
        onSurface = Gde.text,
        surfaceVariant = Gde.card,
        onSurfaceVariant = Gde.muted,
        error = Gde.error,
        onError = Color.White,
        outline = Gde.border,
    )
    MaterialTheme(colorScheme = colors, content = content)
}
