/*
 * Streams one school year's lesson records and daily memos from the view model into two Compose
 * states. Each stream is collected in its own coroutine, so a slow or endless stream does not
 * block the other.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.runtime.MutableState
import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.LessonRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SchoolYearDataLoader(
    private val viewModel: LessonRecordViewModel,
    private val schoolYear: Int,
    private val recordsState: MutableState<List<LessonRecord>>,
    private val memosState: MutableState<List<DailyMemo>>,
) {
    /**
     * Each call starts two more collectors that write to the same two states, so callers should
     * launch this once per scope.
     */
    fun load(scope: CoroutineScope) {
        scope.launch {
            viewModel.lessonRecordsForSchoolYear(schoolYear).collect {
                recordsState.value = it
            }
        }
        scope.launch {
            viewModel.dailyMemosForSchoolYear(schoolYear).collect {
                memosState.value = it
            }
        }
    }
}
