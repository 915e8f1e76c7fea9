/*
 * Wraps content in MaterialTheme with its default colours, typography and shapes.
 */
package jp.melmelix.chalknote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ChalkNoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
