/*
 * Defines the Room database that keeps LessonRecord and DailyMemo rows in chalknote.db, storing
 * LocalDate columns as text through LocalDateConverter. Callers reach both DAOs only through the
 * single instance that getDatabase builds lazily and caches.
 */
package jp.melmelix.chalknote.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.time.LocalDate

/**
 * Stores a LocalDate as its ISO text (yyyy-MM-dd), whose text order is the date order.
 */
class LocalDateConverter {
    @TypeConverter
    fun fromLocalDate(date: LocalDate?): String? = date?.toString()

    @TypeConverter
    fun toLocalDate(text: String?): LocalDate? = text?.let(LocalDate::parse)
}

@Database(entities = [LessonRecord::class, DailyMemo::class], version = 1, exportSchema = false)
@TypeConverters(LocalDateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun lessonRecordDao(): LessonRecordDao

    abstract fun dailyMemoDao(): DailyMemoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** One instance per process. */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The second null check runs inside the lock because two threads can both see null
            // before either enters it; only the first to enter builds the database. The
            // application context is used so the database never holds an activity.
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "chalknote.db"
            ).build().also { instance = it }
        }
    }
}
