/*
 * Focus-change callback for one cell. When the cell loses focus with non-empty text, it logs a
 * preview, saves through onSaveRecord and updates the view model. When the cell gains focus, it
 * only logs.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import java.time.LocalDate
import jp.melmelix.chalknote.data.LessonRecord

class GradeClassTableFocusSave(
    private val record: LessonRecord,
    private val className: String,
    private val onSaveRecord: (LocalDate, Int, String, String) -> Unit,
    private val date: LocalDate,
    private val viewModel: LessonRecordViewModel,
    private val localContent: MutableState<String>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Empty text is never saved on blur, so leaving a cleared cell does not reach
        // onSaveRecord. The else branch only runs when the cell is focused.
        if (!focusState.isFocused && localContent.value.isNotEmpty()) {
            // フォーカスが外れた時に保存
            println(
                "横画面フォーカス外: period=${record.period}, className=$className, content=${
                    localContent.value.take(
                        20
                    )
                }..."
            )
            // The save uses the date passed to the constructor, while the view model call below
            // uses record.date.
            onSaveRecord(
                date,
                record.period,
                className,
                localContent.value
            )
            // ViewModelの入力状態も更新
            viewModel.updateCurrentInput(
                record.date,
                record.period,
                className,
                localContent.value
            )
        } else if (focusState.isFocused) {
            println("横画面フォーカス内: period=${record.period}, className=$className")
        }
    }
}
