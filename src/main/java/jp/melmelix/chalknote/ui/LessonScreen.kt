/*
 * Builds the lesson notebook screen from view-model state and sends taps and edits back through
 * view-model calls. selectedDate, records, allRecords, weekCalendarStartSunday, selectedGrade and
 * currentMemoInput are collected as Compose state, and the screen writes through selectDate,
 * saveRecord, saveRecordForDate, saveDailyMemo and the current-input updates. Orientation picks
 * the layout: upright shows a list with one row per period and the memo below it. Sideways puts
 * the calendar and memo in a 240 dp column beside the grade table. Note and memo fields copy every
 * keystroke into view-model state and write to the database only when focus leaves them or a class
 * is picked. The root column hands its taps to detectFocusClearTaps with the focus manager.
 */
package jp.melmelix.chalknote.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.data.sundayStartOfWeekContaining

/**
 * Formats the title date with Japanese weekday names; for example, 2 June 2025 shows as
 * 2025/6/2(月).
 */
private val dateFormat = DateTimeFormatter.ofPattern("yyyy/M/d(E)", Locale.JAPANESE)

/**
 * Periods 1 to 6 give both the row count and the "N校時" labels.
 */
private val periods = (1..6).toList()

/**
 * Holds 27 names in grade order, 1年1組 … 1年9組 then 2年1組 …, so ClassPickerDialog's chunks of three
 * give nine rows of three.
 */
private val classNames = (1..3).flatMap { grade -> (1..9).map { clazz -> "${grade}年${clazz}組" } }

/**
 * Shared by the settings icon and the three week buttons, so the top bar keeps one height.
 */
private val iconButtonSize = 40.dp

/**
 * Supplies the content lambdas for the icon buttons and the dialog title and labels; this file
 * only hands them on as content or title.
 */
private val lessonIcons = ComposableSingletonsLessonRecordScreen

/**
 * The lesson notebook of the selected date: the week calendar, the periods (one row each when
 * upright, a table of the chosen grade's classes when sideways) and the daily memo.
 */
@Composable
fun LessonRecordScreen(viewModel: LessonRecordViewModel, onNavigateToSettings: () -> Unit) {
    // Collected as state, so changing the date in the view model recomposes the title, calendar,
    // rows and memo.
    val selectedDate by viewModel.selectedDate.collectAsState()
    val records by viewModel.records.collectAsState()
    val focusManager = LocalFocusManager.current
    // Read from the configuration on each composition, so the layout follows whichever orientation
    // the composition sees.
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The method reference is typed as the four-argument function that LessonTableItem takes.
    val onSaveRecord: (LocalDate, Int, String, String) -> Unit = viewModel::saveRecord

    Column(
        Modifier
            .fillMaxSize()
            .pointerInput(focusManager) { detectFocusClearTaps(focusManager) }
            .padding(horizontal = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                selectedDate.format(dateFormat),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
            // The title has weight(1f), so the week buttons and settings button keep their fixed
            // size and the title takes the rest of the row.
            WeekButtons(viewModel)
            IconButton(
                onClick = onNavigateToSettings,
                modifier = Modifier.size(iconButtonSize),
                content = lessonIcons.settingsIcon
            )
        }
        if (landscape) {
            // weight(1f) gives this row all the height below the top bar.
            Row(Modifier.weight(1f)) {
                Column(Modifier.width(240.dp)) {
                    WeekCalendar(viewModel, selectedDate)
                    // In the side column, the memo fills whatever height the three calendar rows
                    // leave.
                    DailyMemoField(viewModel, selectedDate, Modifier.weight(1f))
                }
                // The table takes the width left after the 240 dp column.
                GradeClassTable(viewModel, selectedDate, records, Modifier.weight(1f))
            }
        } else {
            WeekCalendar(viewModel, selectedDate)
            // weight(1f) lets the period list take the space between the calendar and the memo, so
            // the memo stays on screen while the list scrolls.
            LazyColumn(Modifier.weight(1f)) {
                // There is one item per period; item i is period periods[i].
                items(
                    count = periods.size,
                    contentType = LessonTableContentTypeAt(LessonTableNoKey, periods)
                ) { i ->
                    LessonTableItem(i, periods, selectedDate, records, onSaveRecord, viewModel)
                }
            }
            // An empty Modifier lets the memo take only its natural height below the list.
            DailyMemoField(viewModel, selectedDate, Modifier)
        }
    }
}

/** Moves the week calendar back a week, to today's week in the middle row, or on a week. */
@Composable
private fun WeekButtons(viewModel: LessonRecordViewModel) {
    // The previous and next buttons step from the first Sunday currently shown, not from today.
    val start by viewModel.weekCalendarStartSunday.collectAsState()
    IconButton(
        onClick = { viewModel.setWeekCalendarStartSunday(start.minusWeeks(1)) },
        modifier = Modifier.size(iconButtonSize),
        content = lessonIcons.previousWeekIcon
    )
    // This button sets the first row to the week before today's. For example, on Wednesday
    // 2025-06-04 the Sunday is 06-01, so the start becomes 05-25. The rows then begin 05-25, 06-01
    // and 06-08, and today falls in the middle row.
    IconButton(
        onClick = {
            viewModel.setWeekCalendarStartSunday(sundayStartOfWeekContaining(LocalDate.now()).minusWeeks(1))
        },
        modifier = Modifier.size(iconButtonSize),
        content = lessonIcons.currentWeekIcon
    )
    IconButton(
        onClick = { viewModel.setWeekCalendarStartSunday(start.plusWeeks(1)) },
        modifier = Modifier.size(iconButtonSize),
        content = lessonIcons.nextWeekIcon
    )
}

/**
 * Three Sunday-first weeks from weekCalendarStartSunday. Days with records carry a dot, the
 * selected day is filled, and tapping a day selects it.
 */
@Composable
private fun WeekCalendar(viewModel: LessonRecordViewModel, selectedDate: LocalDate) {
    val start by viewModel.weekCalendarStartSunday.collectAsState()
    val allRecords by viewModel.allRecords.collectAsState()
    // The set is rebuilt only when allRecords changes, and each of the 21 cells looks its day up
    // in it.
    val recordedDates = remember(allRecords) { allRecords.mapTo(HashSet()) { it.date } }
    // The current date is read on every composition, so the today highlight moves after midnight
    // once the calendar recomposes.
    val today = LocalDate.now()
    Row {
        "日月火水木金土".forEach {
            Text(
                it.toString(),
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f)
            )
        }
    }
    // Three rows of seven days. The day is start + week×7 + dayOfWeek; for example, week 1 and
    // dayOfWeek 3 give start+10, the Wednesday of the second row.
    for (week in 0L until 3L) {
        Row {
            for (dayOfWeek in 0L until 7L) {
                val day = start.plusDays(week * 7 + dayOfWeek)
                DayCell(
                    day = day,
                    selected = day == selectedDate,
                    marked = day in recordedDates,
                    isToday = day == today,
                    onClick = { viewModel.selectDate(day) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Draws one calendar cell. The selected day gets a filled rounded background, today gets the
 * primary colour and bold text, and a recorded day gets a dot plus a spoken "記録あり" state. The
 * outer 1 dp padding comes before the background, so neighbouring fills stay apart. The inner 2 dp
 * padding sits inside the tappable area.
 */
@Composable
private fun DayCell(
    day: LocalDate,
    selected: Boolean,
    marked: Boolean,
    isToday: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .padding(1.dp)
            .background(if (selected) colors.primary else Color.Transparent, RoundedCornerShape(6.dp))
            .selectable(selected = selected, onClick = onClick)
            .semantics { if (marked) stateDescription = "記録あり" }
            .padding(vertical = 2.dp)
    ) {
        // The first of a month shows month/1, such as 6/1, so a month change is visible in the
        // grid.
        Text(
            if (day.dayOfMonth == 1) "${day.monthValue}/1" else day.dayOfMonth.toString(),
            color = if (selected) colors.onPrimary else if (isToday) colors.primary else colors.onSurface,
            fontWeight = if (isToday) FontWeight.Bold else null
        )
        // The dot box is always drawn, transparent when unmarked, so every cell has the same
        // height.
        val dot = if (!marked) Color.Transparent else if (selected) colors.onPrimary else colors.tertiary
        Box(Modifier.size(5.dp).background(dot, CircleShape))
    }
}

/**
 * One period of the selected date: the class, chosen in a dialog, and the note. The note is saved
 * when the field is left with a text other than the stored one; a chosen class is saved at once.
 */
@Composable
fun CompactLessonRecordRow(
    date: LocalDate,
    period: Int,
    existingRecord: LessonRecord?,
    onSave: (LocalDate, String, String) -> Unit,
    viewModel: LessonRecordViewModel,
) {
    // Until the new date's records are loaded, the list may still hold the previous date's.
    val record = existingRecord?.takeIf { it.date == date }
    // The remember keys include record, so the class is reset to the stored one when that date's
    // row loads or changes.
    var className by remember(date, period, record) { mutableStateOf(record?.className ?: "") }
    // When the stored row changes, the note starts from currentInputs for (date, period, class)
    // before the stored content, so typed but unsaved text survives the reset. The class in the
    // key is the freshly remembered one.
    var content by remember(date, period, record) {
        mutableStateOf(viewModel.currentInputs.value[Triple(date, period, className)] ?: record?.content ?: "")
    }
    // The previous focus is kept so that only a focused→unfocused change can save. The first
    // callback, with focus absent, saves nothing.
    var focused by remember { mutableStateOf(false) }
    var choosingClass by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
        Text("${period}校時", modifier = Modifier.width(48.dp))
        OutlinedButton(
            onClick = { choosingClass = true },
            contentPadding = PaddingValues(4.dp),
            modifier = Modifier.width(84.dp)
        ) {
            // An empty class shows the placeholder 学級.
            Text(className.ifEmpty { "学級" })
        }
        // Each keystroke goes to both local state and the view model's currentInputs under the
        // class shown at that moment.
        OutlinedTextField(
            value = content,
            onValueChange = {
                content = it
                viewModel.updateCurrentInput(date, period, className, it)
            },
            maxLines = 3,
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp)
                .onFocusChanged {
                    // Leaving the field saves only when the text differs from what is stored. With
                    // no stored row the comparison is against "", so leaving an untouched empty
                    // field writes nothing; leaving "国語" unchanged on a stored "国語" writes nothing
                    // either.
                    if (focused && !it.isFocused && content != (record?.content ?: "")) {
                        onSave(date, className, content)
                    }
                    // Updated after the check, so the check sees the state from before this
                    // change.
                    focused = it.isFocused
                }
        )
    }
    if (choosingClass) {
        // Picking a class saves at once with the current note, even an empty one. Picking ""
        // through クリア saves the row with no class.
        ClassPickerDialog(
            onPick = { picked ->
                choosingClass = false
                className = picked
                onSave(date, picked, content)
            },
            onDismiss = { choosingClass = false }
        )
    }
}

/** The classes 1年1組 … 3年9組; "クリア" picks no class. */
@Composable
private fun ClassPickerDialog(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = lessonIcons.classDialogTitle,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The list scrolls vertically, so nine rows of three buttons fit on short screens.
                classNames.chunked(3).forEach { row ->
                    Row {
                        row.forEach { name ->
                            TextButton(onClick = { onPick(name) }, modifier = Modifier.weight(1f)) {
                                Text(name)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onPick("") }, content = lessonIcons.clearLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = lessonIcons.cancelLabel)
        }
    )
}

/**
 * The chosen grade's classes by period for the selected date. A cell is saved when it is left
 * with text in it.
 */
@Composable
private fun GradeClassTable(
    viewModel: LessonRecordViewModel,
    date: LocalDate,
    records: List<LessonRecord>,
    modifier: Modifier,
) {
    // The grade is held in the view model, not in this composable.
    val grade by viewModel.selectedGrade.collectAsState()
    // For example, grade 2 gives 2年1組 … 2年9組.
    val classes = (1..9).map { "${grade}年${it}組" }
    // Only rows whose class belongs to this grade's nine are kept before sorting.
    val gradeRecords = records.filter { it.className in classes }.sortedWith(GradeClassTableByPeriod())
    // The table saves through saveRecordForDate; the upright list uses saveRecord.
    val onSaveRecord: (LocalDate, Int, String, String) -> Unit = viewModel::saveRecordForDate
    Column(modifier.padding(start = 8.dp)) {
        Row {
            (1..3).forEach { g ->
                val label = @Composable { Text("${g}年") }
                // The current grade is drawn as a filled button and the others as outlined; any of
                // them calls selectGrade.
                if (g == grade) {
                    Button(onClick = { viewModel.selectGrade(g) }) { label() }
                } else {
                    OutlinedButton(onClick = { viewModel.selectGrade(g) }) { label() }
                }
            }
        }
        // The header and the period rows share this one horizontal scroll, so the class columns
        // stay aligned while scrolling sideways.
        Column(Modifier.weight(1f).horizontalScroll(rememberScrollState())) {
            Row {
                Box(Modifier.width(periodColumnWidth))
                classes.forEach {
                    Text(it, textAlign = TextAlign.Center, modifier = Modifier.width(cellWidth))
                }
            }
            // The list gets an explicit width equal to the header row: 48 + 112×9 = 1056 dp.
            LazyColumn(Modifier.weight(1f).width(periodColumnWidth + cellWidth * classes.size)) {
                items(
                    count = periods.size,
                    contentType = GradeClassTableContentTypeAt(GradeClassTableNoKey, periods)
                ) { i ->
                    val period = periods[i]
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${period}校時", modifier = Modifier.width(periodColumnWidth))
                        // A missing cell gets a blank LessonRecord, so every cell has a period and
                        // class to save under. For example, period 3 with no 2年5組 row becomes
                        // LessonRecord(date, 3, "2年5組", "").
                        classes.forEach { className ->
                            GradeClassCell(
                                viewModel = viewModel,
                                date = date,
                                record = gradeRecords.find { it.period == period && it.className == className }
                                    ?: LessonRecord(date = date, period = period, className = className, content = ""),
                                onSaveRecord = onSaveRecord
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The width of the period label column and the empty header corner.
 */
private val periodColumnWidth = 48.dp

/**
 * The width of each class column, shared by the header and the cells.
 */
private val cellWidth = 112.dp

/**
 * Shows one editable table cell. The change handler and the focus handler both receive the same
 * record, class and localContent state, so the text they see is the text being shown.
 */
@Composable
private fun GradeClassCell(
    viewModel: LessonRecordViewModel,
    date: LocalDate,
    record: LessonRecord,
    onSaveRecord: (LocalDate, Int, String, String) -> Unit,
) {
    val className = record.className
    // This state is re-created when the date or the record changes, such as a saved row replacing
    // the blank one. It starts from currentInputs for (date, period, class) before the record's
    // content, so unsaved typing is kept.
    val localContent = remember(date, record) {
        mutableStateOf(viewModel.currentInputs.value[Triple(date, record.period, className)] ?: record.content)
    }
    OutlinedTextField(
        value = localContent.value,
        onValueChange = GradeClassTableContentChange(viewModel, record, className, localContent),
        textStyle = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .width(cellWidth)
            .padding(2.dp)
            .onFocusChanged(GradeClassTableFocusSave(record, className, onSaveRecord, date, viewModel, localContent))
    )
}

/** The memo of the selected date, saved when the field is left. */
@Composable
private fun DailyMemoField(viewModel: LessonRecordViewModel, date: LocalDate, modifier: Modifier) {
    // The memo text lives only in the view model's currentMemoInput, and the field edits it
    // directly.
    val memo by viewModel.currentMemoInput.collectAsState()
    var focused by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = memo,
        onValueChange = viewModel::updateCurrentMemoInput,
        label = { Text("日次メモ") },
        minLines = 2,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .onFocusChanged {
                // Only the focused→unfocused change saves, and it writes the view model's current
                // memo under the date this field was composed with.
                if (focused && !it.isFocused) viewModel.saveDailyMemo(date, viewModel.currentMemoInput.value)
                focused = it.isFocused
            }
    )
}
