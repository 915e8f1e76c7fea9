/*
 * Maps dates to the April-to-March school year, which is named by its starting calendar year.
 */
package jp.melmelix.chalknote.data

import java.time.LocalDate

/**
 * 日本の学年度（4月始まり、翌年3月末まで）。
 * 学年度の代表年は 4月1日の西暦年（例: 2025 は 2025年4月〜2026年3月）
 */
object SchoolYear {
    /** 指定日が属する学年度（開始年）を返す */
    fun forDate(date: LocalDate): Int = if (date.monthValue >= 4) date.year else date.year - 1

    /** 現在日時点の学年度（開始年） */
    fun current(): Int = forDate(LocalDate.now())

    /** 指定学年度の開始日と終了日（両端含む） */
    fun inclusiveRange(schoolYear: Int): Pair<LocalDate, LocalDate> {
        val start = LocalDate.of(schoolYear, 4, 1)
        // The end is March 31 of the next year, so 2025 covers 2025-04-01 to 2026-03-31, both days
        // included.
        val end = LocalDate.of(schoolYear + 1, 3, 31)
        return start to end
    }
}
