/*
 * Reads and writes daily_memos by date. Dates are stored as ISO text, so MIN and BETWEEN compare
 * text, and that text order is the date order.
 */
package jp.melmelix.chalknote.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyMemoDao {
    /**
     * Emits null while the date has no memo, and emits again after the table changes.
     */
    @Query("SELECT * FROM daily_memos WHERE date = :date")
    fun getMemoByDate(date: LocalDate): Flow<DailyMemo?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMemo(memo: DailyMemo)

    /**
     * Null when the table has no rows.
     */
    @Query("SELECT MIN(date) FROM daily_memos")
    suspend fun getOldestMemoDate(): LocalDate?

    /**
     * BETWEEN includes both start and end.
     */
    @Query("SELECT * FROM daily_memos WHERE date BETWEEN :start AND :end ORDER BY date ASC")
    fun getMemosBetween(start: LocalDate, end: LocalDate): Flow<List<DailyMemo>>
}
