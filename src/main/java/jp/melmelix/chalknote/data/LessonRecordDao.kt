/*
 * Room data access for the lessons table: the Flow queries emit a new list whenever the table
 * changes, while the suspend methods run a single read or write. Single-date and range reads come
 * back oldest first, while the open-ended and full reads come back newest first.
 */
package jp.melmelix.chalknote.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

@Dao
interface LessonRecordDao {
    @Query("SELECT * FROM lessons WHERE date = :date ORDER BY period ASC, className ASC")
    fun getRecordsByDate(date: LocalDate): Flow<List<LessonRecord>>

    @Query("""
        SELECT * FROM lessons 
        WHERE date BETWEEN :start AND :end 
        ORDER BY date ASC, period ASC, className ASC
    """)
    /**
     * BETWEEN includes both ends, so a pair from SchoolYear.inclusiveRange can be passed as it is.
     */
    fun getRecordsBetween(start: LocalDate, end: LocalDate): Flow<List<LessonRecord>>

    @Query("""
        SELECT * FROM lessons
        WHERE date >= :startDate
        ORDER BY date DESC, period DESC, className DESC
    """)
    fun getRecordsFromDate(startDate: LocalDate): Flow<List<LessonRecord>>

    @Query("SELECT * FROM lessons ORDER BY date DESC, period DESC, className DESC")
    fun getAllRecords(): Flow<List<LessonRecord>>
    
    /**
     * MIN over no rows gives null, so an empty table returns null.
     */
    @Query("SELECT MIN(date) FROM lessons")
    suspend fun getOldestLessonDate(): LocalDate?

    @Query("SELECT * FROM lessons WHERE date = :date AND period = :period LIMIT 1")
    fun getRecordByDateAndPeriod(date: LocalDate, period: Int): Flow<LessonRecord?>

    /**
     * Replaces the row of the same date, period and class, if there is one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: LessonRecord)

    @Update
    suspend fun updateRecord(record: LessonRecord)

    @Delete
    suspend fun deleteRecord(record: LessonRecord)

    /**
     * Removes the rows of every class at that date and period, not just one class.
     */
    @Query("DELETE FROM lessons WHERE date = :date AND period = :period")
    suspend fun deleteRecordByDateAndPeriod(date: LocalDate, period: Int)
}
