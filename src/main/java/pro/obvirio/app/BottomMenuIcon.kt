/*
 * Composable wrapper that draws NavIcon for a fixed icon list.
 */
package pro.obvirio.app

import androidx.compose.runtime.Composable

internal class BottomMenuIcon(private val icon: List<String>) {
    @Composable
    operator fun invoke() {
        NavIcon(icon)
    }
}
