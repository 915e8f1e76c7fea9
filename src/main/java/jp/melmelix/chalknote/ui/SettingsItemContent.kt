/*
 * Draws one clickable row per index: the entry becomes a whole number shown as headline and
 * supporting text, and a tap passes it to onOpenSchoolYear.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class SettingsItemContent(
    val items: List<Any?>,
    val onOpenSchoolYear: (Int) -> Unit,
) {
    // One row of the school year list; tapping it opens that year.
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws for a null or non-Number entry; a fractional value like 2024.7 truncates to 2024.
        val year = (items[index] as Number).toInt()
        // The click lambda is remembered per callback and year, so a recomposition with both
        // unchanged reuses it.
        ListItem(
            headlineContent = {
                Text(text = year.toString())
            },
            modifier = Modifier.clickable(
                onClick = remember(onOpenSchoolYear, year) {
                    { onOpenSchoolYear(year) }
                },
            ),
            supportingContent = {
                Text(text = year.toString())
            },
        )
    }
}
