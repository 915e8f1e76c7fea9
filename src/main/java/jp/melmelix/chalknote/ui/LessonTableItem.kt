/*
 * Renders one row for the period at index i, paired with the first record of that period or with
 * null when there is none.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalDate
import jp.melmelix.chalknote.data.LessonRecord

@Composable
fun LazyItemScope.LessonTableItem(
    i: Int,
    items: List<Int>,
    date: LocalDate,
    records: List<LessonRecord>,
    onSaveRecord: (LocalDate, Int, String, String) -> Unit,
    viewModel: LessonRecordViewModel,
) {
    val period = items[i]
    val existingRecord =
        records.find { record -> record.period == period }
    // Because remember is keyed on onSaveRecord and period, the same saver is reused across
    // recompositions until either of them changes.
    CompactLessonRecordRow(
        date = date,
        period = period,
        existingRecord = existingRecord,
        onSave = remember(onSaveRecord, period) { LessonPeriodSaver(onSaveRecord, period) },
        viewModel = viewModel,
    )
}
