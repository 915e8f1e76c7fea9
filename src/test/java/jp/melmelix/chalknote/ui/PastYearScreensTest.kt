/*
 * Robolectric UI tests that drive MainActivity from the settings screen into one past school
 * year's archive, then check CSV export both by saving to a chosen document and by sharing through
 * a chooser. Each test starts from rows seeded in saveTwoYears, which straddle a school-year
 * boundary so that filtering by year can be observed. tearDown closes the database after each
 * test. openArchive is the shared navigation path, and expectedCsv is the single output that both
 * export routes must produce.
 */
package jp.melmelix.chalknote.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import jp.melmelix.chalknote.MainActivity
import jp.melmelix.chalknote.closeAppDatabase
import jp.melmelix.chalknote.data.AppDatabase
import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.data.SchoolYear
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 7 to 10 through MainActivity: the school years, one year's archive, CSV save and share. */
@RunWith(RobolectricTestRunner::class)
class PastYearScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Two years back, so the archived year is past and the year-1 memo seeded below becomes the
     * oldest data.
     */
    private val year = SchoolYear.current() - 2
    /**
     * The tests expect the day after this one to fall outside year's archive, so it is treated as
     * that year's last day.
     */
    private val lastDay = LocalDate.of(year + 1, 3, 31)
    /**
     * Expected CSV has a BOM, then a header with a date column, one column per class and a memo
     * column. The lesson cell holds a newline, quotes and a comma, so it is wrapped in quotes and
     * its inner quotes are doubled.
     */
    private val expectedCsv = "\uFEFF日付,1年1組,日次メモ\n" +
        "${lastDay}(${lastDay.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.JAPANESE)})," +
        "\"1校時\n\"\"音読\"\", 漢字\",学年末\n"

    @Before
    fun saveTwoYears() = runBlocking {
        val database = AppDatabase.getDatabase(rule.activity)
        database.lessonRecordDao().insertRecord(LessonRecord(date = lastDay, period = 1, className = "1年1組", content = "\"音読\", 漢字"))
        // The following school year's first day: its class and content must not appear in the
        // archive or the CSV.
        database.lessonRecordDao().insertRecord(LessonRecord(date = lastDay.plusDays(1), period = 2, className = "2年1組", content = "新年度"))
        database.dailyMemoDao().insertMemo(DailyMemo(lastDay, "学年末"))
        // Oldest row, dated April 1 of year-1, so settings should list years from year-1 through
        // the current one.
        database.dailyMemoDao().insertMemo(DailyMemo(LocalDate.of(year - 1, 4, 1), "最古のメモ"))
    }

    @After
    fun tearDown() = closeAppDatabase()

    /**
     * waitUntil throws if no node shows the text within 5 seconds, failing the test.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openArchive() {
        rule.onNodeWithContentDescription("設定・過去データ").performClick()
        waitForText(year.toString())
        // Takes the first match in case the year number appears on more than one node.
        rule.onAllNodesWithText(year.toString())[0].performClick()
        waitForText("学年末")
    }

    @Test
    fun settingsListsTheYearsFromTheOldestDataToNowAndOpensOne() {
        rule.onNodeWithContentDescription("設定・過去データ").performClick()
        waitForText((year - 1).toString())
        // Scans one year beyond each end so that any extra year shown would be caught.
        val shown = (year - 2..SchoolYear.current() + 1).filter {
            rule.onAllNodesWithText(it.toString()).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals((year - 1..SchoolYear.current()).toList(), shown)
        rule.onAllNodesWithText(year.toString())[0].performClick()
        waitForText("${year}年度")
        rule.onNodeWithText("戻る").performClick()
        waitForText("設定・過去データ")
    }

    @Test
    fun archiveListsOnlyThatSchoolYear() {
        openArchive()
        rule.onNodeWithText("\"音読\", 漢字").assertExists()
        rule.onNodeWithText("日次メモ").assertExists()
        rule.onNodeWithText("新年度").assertDoesNotExist()
        rule.onNodeWithText("最古のメモ").assertDoesNotExist()
    }

    @Test
    fun csvSaveWritesTheYearToTheChosenDocument() {
        openArchive()
        rule.onNodeWithText("CSVで保存").performClick()
        val shadow = shadowOf(rule.activity)
        // Consumes the pending document-creation request so its result can be fed back below.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("ChalkNote_${year}年度.csv", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = File(rule.activity.filesDir, "chosen.csv")
        // Returns a file Uri as the chosen document, so the app writes into filesDir where the
        // test can read it.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitForText("CSVの保存")
        assertEquals(expectedCsv, file.readText())
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("CSVの保存").assertDoesNotExist()
    }

    @Test
    fun shareStartsAChooserWithTheCsvFromTheFileProvider() {
        openArchive()
        rule.onNodeWithText("共有").performClick()
        val shadow = shadowOf(rule.activity)
        // Sharing starts its activity asynchronously, so the test polls before taking it.
        rule.waitUntil(5_000) { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra overload is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("jp.melmelix.chalknote.fileprovider", uri.authority)
        val bytes = rule.activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals(expectedCsv, String(bytes))
    }
}
