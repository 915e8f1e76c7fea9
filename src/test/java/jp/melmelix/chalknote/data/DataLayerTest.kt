/*
 * Each test builds the view model on the same AppDatabase instance that it queries, then polls the
 * flows until the asynchronous saves appear. tearDown closes and clears the instance, so every
 * test starts on a fresh database.
 */
package jp.melmelix.chalknote.data

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import jp.melmelix.chalknote.closeAppDatabase
import jp.melmelix.chalknote.ui.LessonRecordViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The DAOs on the real Room database, through the view model's calls. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit creates a new test object per test, so each test opens the database here, after the
     * previous test's tearDown.
     */
    private val database = AppDatabase.getDatabase(context)
    private val viewModel = LessonRecordViewModel(database.lessonRecordDao(), database.dailyMemoDao(), context)

    @After
    fun tearDown() = closeAppDatabase()

    /** Lets the view model's coroutines run until [read] gives what [done] wants. */
    private fun <T> awaitValue(read: suspend () -> T, done: (T) -> Boolean): T {
        // There are up to 200 tries 25 ms apart, about five seconds. Each try first runs the work
        // waiting on the main looper.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = runBlocking { read() }
            if (done(value)) return value
            Thread.sleep(25)
        }
        throw AssertionError("timed out: ${runBlocking { read() }}")
    }

    @Test
    fun savingOneCellTwiceKeepsOneRowWithTheLastText() {
        val day = LocalDate.of(2025, 6, 2)
        viewModel.saveRecord(day, 1, "1年1組", "A")
        viewModel.saveRecord(day, 1, "1年1組", "B")
        viewModel.saveRecord(day, 2, "1年1組", "C")
        // Saving the same date, period and class twice leaves one row with the last text. The poll
        // waits for exactly two rows.
        val rows = awaitValue({ database.lessonRecordDao().getRecordsByDate(day).first() }) { it.size == 2 }
        assertEquals(listOf(1 to "B", 2 to "C"), rows.map { it.period to it.content })
    }

    @Test
    fun schoolYearIncludesMarch31AndLeavesOutTheNextApril1() {
        val lastDay = LocalDate.of(2025, 3, 31)
        val nextYear = LocalDate.of(2025, 4, 1)
        viewModel.saveRecordForDate(nextYear, 1, "1年1組", "next")
        viewModel.saveDailyMemo(nextYear, "next memo")
        viewModel.saveRecordForDate(lastDay, 1, "1年1組", "last")
        viewModel.saveDailyMemo(lastDay, "last memo")
        // These asserts show that school year 2024 includes 2025-03-31 and that 2025-04-01 belongs
        // to 2025.
        val lessons = awaitValue({ viewModel.lessonRecordsForSchoolYear(2024).first() }) { it.isNotEmpty() }
        val memos = awaitValue({ viewModel.dailyMemosForSchoolYear(2024).first() }) { it.isNotEmpty() }
        assertEquals(listOf("last"), lessons.map { it.content })
        assertEquals(listOf(DailyMemo(lastDay, "last memo")), memos)
        assertEquals(listOf(nextYear), runBlocking { viewModel.lessonRecordsForSchoolYear(2025).first() }.map { it.date })
    }

    @Test
    fun withNoDataTheCurrentSchoolYearIsTheOnlyOne() {
        // With no rows, the list still holds one year: SchoolYear.current().
        assertEquals(listOf(SchoolYear.current()), runBlocking { viewModel.listSchoolYearsDescending() })
    }
}
