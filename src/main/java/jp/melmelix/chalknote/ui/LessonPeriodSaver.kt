/*
 * Binds a fixed period into a save callback, so callers supply only the date, class name and
 * content.
 */
package jp.melmelix.chalknote.ui

import java.time.LocalDate

class LessonPeriodSaver(
    private val onSaveRecord: (LocalDate, Int, String, String) -> Unit,
    private val period: Int,
) : (LocalDate, String, String) -> Unit {
    override fun invoke(
        date: LocalDate,
        className: String,
        content: String,
    ) {
        onSaveRecord(date, period, className, content)
    }
}
