/*
 * Handles text edits in one record's cell for a given class name, keeping a local text state and
 * the view model's input in step.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.runtime.MutableState
import jp.melmelix.chalknote.data.LessonRecord

class GradeClassTableContentChange(
    private val viewModel: LessonRecordViewModel,
    private val record: LessonRecord,
    private val className: String,
    private val localContent: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newContent: String) {
        // The local copy is written first, and then the same text goes to the view model with the
        // record's date and period.
        localContent.value = newContent
        viewModel.updateCurrentInput(record.date, record.period, className, newContent)
    }
}
