/*
 * Holds the app's ten colour values and two shapes on the single Gde object.
 */
package pro.obvirio.app

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object Gde {
    val bg = Color(0xFF0F1420)
    val card = Color(0xFF171D2B)
    val border = Color(0xFF262F42)
    val text = Color(0xFFE8ECF4)
    val muted = Color(0xFF8B94AB)
    val accent = Color(0xFF4C8BF5)
    val accentDark = Color(0xFF3A6FD0)
    val error = Color(0xFFF2545B)
    val success = Color(0xFF3ECF8E)
    val input = Color(0xFF0D1220)

    // 14 for cards and 10 for controls.
    val cardShape = RoundedCornerShape(14.dp)
    val controlShape = RoundedCornerShape(10.dp)
}
