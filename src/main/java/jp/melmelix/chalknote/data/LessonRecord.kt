package jp.melmelix.chalknote.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * Default id 0 lets Room assign the key on insert. One row per date, period and class.
 */
@Entity(tableName = "lessons", indices = [Index(value = ["date", "period", "className"], unique = true)])
data class LessonRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val date: LocalDate,
    val period: Int,
    val className: String,
    val content: String
)
