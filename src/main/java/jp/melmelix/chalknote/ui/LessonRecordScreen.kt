package jp.melmelix.chalknote.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.time.LocalDate
import jp.melmelix.chalknote.data.LessonRecord

@Composable
fun LessonRecordScreen(viewModel: LessonRecordViewModel, onNavigateToSettings: () -> Unit) {
    Text("ChalkNote")
}

@Composable
fun CompactLessonRecordRow(
    date: LocalDate,
    period: Int,
    existingRecord: LessonRecord?,
    onSave: (LocalDate, String, String) -> Unit,
    viewModel: LessonRecordViewModel,
) {
    Text("${period}校時")
}
