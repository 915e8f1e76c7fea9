package jp.melmelix.chalknote.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * One free memo per date; saving a date's memo again replaces it.
 */
@Entity(tableName = "daily_memos")
data class DailyMemo(
    @PrimaryKey
    val date: LocalDate,
    val content: String
)
