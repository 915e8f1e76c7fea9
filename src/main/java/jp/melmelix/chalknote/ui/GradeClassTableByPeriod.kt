/*
 * Orders lesson records by ascending period, and records with equal periods compare as equal.
 */
package jp.melmelix.chalknote.ui

import jp.melmelix.chalknote.data.LessonRecord

class GradeClassTableByPeriod : Comparator<LessonRecord> {
    override fun compare(
        a: LessonRecord,
        b: LessonRecord,
    ) = compareValues(a.period, b.period)
}
