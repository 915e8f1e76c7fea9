/*
 * Shows the list of school years and one year's archive with CSV export. SettingsScreen loads the
 * years once through produceState, which starts empty, and passes a tapped year to
 * onNavigateToArchive. SchoolYearArchiveScreen fills two states with that year's lessons and memos
 * through SchoolYearDataLoader inside a LaunchedEffect keyed on the year. Saving and sharing both
 * read those same states, so an export started before loading ends uses whatever is loaded so far.
 * Saving goes through the system create-document picker, writes on the IO dispatcher and reports
 * the outcome in a dialog.
 */
package jp.melmelix.chalknote.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.format.DateTimeFormatter
import java.util.Locale
import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.export.SchoolYearCsvBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Supplies the label, title and help content lambdas used by both screens.
 */
private val texts = ComposableSingletonsSettingsAndArchiveScreens

/**
 * Formats archive dates; for example, 2 June 2025 shows as 2025-06-02(月).
 */
private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd(E)", Locale.JAPANESE)

/** The school years that hold data, newest first; a year opens its archive. */
@Composable
fun SettingsScreen(
    viewModel: LessonRecordViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToArchive: (Int) -> Unit,
) {
    // The list is empty until the suspend call returns, and the call runs again only if a
    // different view model is passed.
    val years = produceState(emptyList<Int>(), viewModel) {
        value = viewModel.listSchoolYearsDescending()
    }.value
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onNavigateBack, content = texts.settingsBackLabel)
            ProvideTextStyle(MaterialTheme.typography.titleLarge, texts.settingsTitle)
        }
        val itemContent = remember(years, onNavigateToArchive) { SettingsItemContent(years, onNavigateToArchive) }
        val keyAt = SettingsItemKeyLambda({ it }, years)
        LazyColumn {
            // Each year is used as its item key, so rows keep their identity when the list is
            // replaced.
            items(
                count = years.size,
                key = { keyAt(it)!! },
                contentType = SettingsItemContentTypeLambda(DefaultItemKey, years)
            ) { itemContent.invoke(this, it) }
        }
    }
}

/**
 * One school year's lessons and daily memos, with its CSV export: saved to a document the user
 * picks, or shared.
 */
@Composable
fun SchoolYearArchiveScreen(
    schoolYear: Int,
    viewModel: LessonRecordViewModel,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both states are keyed on the year, so opening another year starts from empty lists instead
    // of the previous year's data.
    val recordsState = remember(schoolYear) { mutableStateOf(emptyList<LessonRecord>()) }
    val memosState = remember(schoolYear) { mutableStateOf(emptyList<DailyMemo>()) }
    // Changing the year cancels the running load and starts a new one for the new year.
    LaunchedEffect(schoolYear) {
        SchoolYearDataLoader(viewModel, schoolYear, recordsState, memosState).load(this)
    }
    // null hides the result dialog; any message shows it.
    var saveResult by remember { mutableStateOf<String?>(null) }
    // The callback gets null when the picker is cancelled, and then nothing is written.
    val createDocument = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            scope.launch {
                // The CSV is built from the states as they are when the document is picked.
                val csv = SchoolYearCsvBuilder.buildUtf8BomCsv(recordsState.value, memosState.value, schoolYear)
                // Any exception in the write, including a null stream, becomes the failure
                // message; when it has no message, 不明なエラー is shown.
                saveResult = try {
                    withContext(Dispatchers.IO) {
                        // The write runs on the IO dispatcher, and use closes the stream even if
                        // the write throws.
                        context.contentResolver.openOutputStream(uri)!!.use { it.write(csv) }
                    }
                    "保存しました"
                } catch (e: Exception) {
                    "保存に失敗: ${e.message ?: "不明なエラー"}"
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onNavigateBack, content = texts.archiveBackLabel)
            Text("${schoolYear}年度", style = MaterialTheme.typography.titleLarge)
        }
        Row {
            Button(
                onClick = { createDocument.launch(SchoolYearCsvBuilder.suggestedFileName(schoolYear)) },
                content = texts.saveCsvLabel
            )
            Button(
                onClick = {
                    scope.launch {
                        // Sharing runs in the screen's coroutine scope, so it is cancelled if the
                        // screen leaves composition.
                        SchoolYearShareAction(schoolYear, context, recordsState, memosState).share()
                    }
                },
                modifier = Modifier.padding(start = 8.dp),
                content = texts.shareLabel
            )
        }
        Card(modifier = Modifier.padding(vertical = 8.dp), content = texts.exportHelp)
        // The lessons come first, then one heading item, then the memos, all in one scrolling
        // list.
        LazyColumn {
            items(recordsState.value) { record ->
                ListItem(
                    headlineContent = { Text("${record.date.format(dateFormat)} ${record.period}校時 ${record.className}") },
                    supportingContent = { Text(record.content) }
                )
            }
            item(content = texts.dailyMemoHeading)
            items(memosState.value) { memo ->
                ListItem(
                    headlineContent = { Text(memo.date.format(dateFormat)) },
                    supportingContent = { Text(memo.content) }
                )
            }
        }
    }
    // The dialog closes on OK or on dismiss, both by setting the message back to null.
    saveResult?.let { message ->
        AlertDialog(
            onDismissRequest = { saveResult = null },
            confirmButton = { TextButton(onClick = { saveResult = null }, content = texts.okLabel) },
            title = texts.saveResultTitle,
            text = { Text(message) }
        )
    }
}
