/*
 * Drives MainActivity through text, content descriptions and set-text actions, then checks the
 * results in the database the app uses, through the DAOs. Saves are asynchronous, so every check
 * waits up to five seconds. tearDown closes the database so the next test gets a new one.
 */
package jp.melmelix.chalknote.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.time.LocalDate
import jp.melmelix.chalknote.MainActivity
import jp.melmelix.chalknote.closeAppDatabase
import jp.melmelix.chalknote.data.AppDatabase
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.data.sundayStartOfWeekContaining
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 2 to 6 through MainActivity: calendar, lesson rows, grade table, daily memo, back. */
@RunWith(RobolectricTestRunner::class)
class LessonRecordScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()
    private val tomorrow = today.plusDays(1)

    @After
    fun tearDown() = closeAppDatabase()

    /**
     * Reads the first emission of the date's rows straight from the DAO.
     */
    private fun lessons(date: LocalDate): List<LessonRecord> = runBlocking {
        AppDatabase.getDatabase(rule.activity).lessonRecordDao().getRecordsByDate(date).first()
    }

    /**
     * Builds the same label that DayCell draws.
     */
    private fun dayLabel(date: LocalDate) =
        if (date.dayOfMonth == 1) "${date.monthValue}/1" else date.dayOfMonth.toString()

    private fun selectDay(date: LocalDate) {
        rule.onNodeWithText(dayLabel(date)).performClick()
        // The wait is on the view model's selectedDate, not on the screen, before the next step
        // looks for texts.
        rule.waitUntil(5_000) { rule.activity.viewModel().selectedDate.value == date }
    }

    /**
     * Returns the instance already stored for the activity, the one the screen uses.
     */
    private fun ComponentActivity.viewModel() = ViewModelProvider(this)[LessonRecordViewModel::class.java]

    /** Taps the first period's label, outside every field, which clears the focus. */
    private fun tapOutside() = rule.onNodeWithText("1校時").performClick()

    /**
     * With shown = false, this waits until no node has the text.
     */
    private fun waitForText(text: String, shown: Boolean = true) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    /**
     * Matches every editable node except the memo field, whose label is 日次メモ. Index 0 is period 1
     * upright, or the first class cell sideways.
     */
    private fun noteField(index: Int) = rule.onAllNodes(hasSetTextAction() and !hasText("日次メモ"))[index]

    @Test
    fun noteLeftIsSavedAndShowsAgainOnItsDay() {
        noteField(0).performTextInput("国語 音読")
        tapOutside()
        // The wait on the stored row shows that leaving the field saved it.
        rule.waitUntil(5_000) { lessons(today).any { it.period == 1 && it.content == "国語 音読" } }
        selectDay(tomorrow)
        waitForText("国語 音読", shown = false)
        selectDay(today)
        waitForText("国語 音読")
    }

    @Test
    fun classDialogSetsAndClearsTheClass() {
        rule.onNode(hasSetTextAction() and hasText("日次メモ")).performTextInput("遠足")
        // The placeholder buttons read 学級 until a class is set; index 0 is period 1's button.
        rule.onAllNodesWithText("学級")[0].performClick()
        rule.onNodeWithText("学級を選択").assertExists()
        rule.onNodeWithText("2年3組").performClick()
        // The class is saved straight from the pick, with no focus change.
        rule.waitUntil(5_000) { rule.activity.viewModel().records.value.any { it.className == "2年3組" } }
        // The memo still being typed stays after the class is saved.
        rule.onNodeWithText("遠足").assertExists()
        // The button now shows 2年3組; tapping it reopens the dialog, and クリア saves an empty class.
        rule.onNodeWithText("2年3組").performClick()
        rule.onNodeWithText("クリア").performClick()
        waitForText("2年3組", shown = false)
        rule.onAllNodesWithText("学級")[0].performClick()
        rule.onNodeWithText("キャンセル").performClick()
        rule.onNodeWithText("学級を選択").assertDoesNotExist()
    }

    @Test
    fun weekButtonsMoveTheCalendar() {
        // The first row begins on this Sunday; after 次週 it is gone and the row three weeks later
        // appears.
        val sunday = sundayStartOfWeekContaining(today)
        rule.onNodeWithText(dayLabel(sunday)).assertExists()
        rule.onNodeWithContentDescription("次週").performClick()
        rule.onNodeWithText(dayLabel(sunday)).assertDoesNotExist()
        rule.onNodeWithText(dayLabel(sunday.plusWeeks(3))).assertExists()
        // Two steps back start the rows one week before this Sunday, so the week two ahead drops
        // off.
        rule.onNodeWithContentDescription("前週").performClick()
        rule.onNodeWithContentDescription("前週").performClick()
        rule.onNodeWithText(dayLabel(sunday.minusWeeks(1))).assertExists()
        rule.onNodeWithText(dayLabel(sunday.plusWeeks(2))).assertDoesNotExist()
        rule.onNodeWithContentDescription("次週").performClick()
        rule.onNodeWithContentDescription("次週").performClick()
        // After moving forward, 今日の週を中段に brings the start back to one week before; the last day
        // shown is the following week's Saturday.
        rule.onNodeWithContentDescription("今日の週を中段に").performClick()
        rule.onNodeWithText(dayLabel(sunday.minusWeeks(1))).assertExists()
        rule.onNodeWithText(dayLabel(sunday.plusWeeks(1).plusDays(6))).assertExists()
        rule.onNodeWithText(dayLabel(sunday.plusWeeks(2))).assertDoesNotExist()
    }

    @Test
    fun memoIsSavedAndReloadsWithItsDate() {
        rule.onNode(hasSetTextAction() and hasText("日次メモ")).performTextInput("避難訓練")
        tapOutside()
        val memos = AppDatabase.getDatabase(rule.activity).dailyMemoDao()
        rule.waitUntil(5_000) { runBlocking { memos.getMemoByDate(today).first() }?.content == "避難訓練" }
        selectDay(tomorrow)
        waitForText("避難訓練", shown = false)
        selectDay(today)
        waitForText("避難訓練")
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeTableSavesACellAndTheGradeSurvivesANewActivity() {
        // Grade 2 is chosen, so noteField(0) is period 1's 2年1組 cell.
        rule.onNodeWithText("2年").performClick()
        rule.onNodeWithText("2年1組").assertExists()
        noteField(0).performTextInput("理科")
        tapOutside()
        rule.waitUntil(5_000) { lessons(today).any { it.period == 1 && it.className == "2年1組" && it.content == "理科" } }
        // The first activity is closed and a new one launched; the table showing 2年1組 and the
        // saved 理科 shows that the grade and the cell survived.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(5_000) { rule.onAllNodesWithText("2年1組").fetchSemanticsNodes().isNotEmpty() }
            waitForText("理科")
        }
    }

    @Test
    fun backOnTheLessonScreenSavesAndFinishes() {
        noteField(0).performTextInput("体育")
        // Back on the lesson screen finishes the activity, and the typed note still reaches the
        // database without a focus change.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(rule.activity.isFinishing)
        rule.waitUntil(5_000) { lessons(today).any { it.content == "体育" } }
    }

    @Test
    fun pauseSavesTheNoteBeingTyped() {
        noteField(0).performTextInput("算数")
        // Moving to CREATED pauses and stops the activity with focus still in the field; the test
        // checks that the note is saved anyway.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.waitUntil(5_000) { lessons(today).any { it.content == "算数" } }
    }
}
