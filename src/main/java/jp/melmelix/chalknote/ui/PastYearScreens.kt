package jp.melmelix.chalknote.ui

import androidx.compose.runtime.Composable

@Composable
fun SettingsScreen(viewModel: LessonRecordViewModel, onNavigateBack: () -> Unit, onNavigateToArchive: (Int) -> Unit) {
    `ComposableSingletons$SettingsAndArchiveScreensKt`.`lambda$1182997085`()
}

@Composable
fun SchoolYearArchiveScreen(schoolYear: Int, viewModel: LessonRecordViewModel, onNavigateBack: () -> Unit) {
    `ComposableSingletons$SettingsAndArchiveScreensKt`.`lambda$2050388551`()
}
