/*
 * Builds a one-sheet CSV for one school year. Records and memos are first cut down to that year's
 * dates. Class columns come only from the classes that have records, and each date with a record
 * or a memo becomes one row. Every cell passes through escapeCsvField, and the text is returned as
 * UTF-8 bytes that start with a BOM.
 */
package jp.melmelix.chalknote.export

import java.time.format.DateTimeFormatter
import java.util.Locale
import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.data.SchoolYear

/**
 * CSV 出力ロジック。
 * 1つのCSVにメインの授業(授業記録)とサブの一言メモを含む、単一シート形式。
 *
 * 列構造（クラス列は記録のあるクラスのみ）:
 *   日付 | 1年1組 | 1年2組 | ... | 3年9組 | 日次メモ
 *
 * 使用イメージ:
 *   一枚のシートで日ごとの記録が一目で確認可能。
 */
object SchoolYearCsvBuilder {

    /**
     * Fixed column order of 27 names, from 1年1組 to 3年9組, with the grade first.
     */
    private val classColumnsOrder: List<String> = (1..3).flatMap { grade ->
        (1..9).map { clazz -> "${grade}年${clazz}組" }
    }

    private val classOrderIndex: Map<String, Int> =
        classColumnsOrder.withIndex().associate { it.value to it.index }

    private val dateFmt: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd(E)", Locale.JAPANESE)

    /**
     * UTF-8 BOM 付き CSV 生成。
     * - 列: 日付 | 1年1組…3年9組のうち記録のあるクラス（順序固定、該当なしは名前順で末尾）| 日次メモ
     * - セル内容: 「{校時}校時\n{内容}」形式で改行
     * - 校時順にソート
     */
    fun buildUtf8BomCsv(
        records: List<LessonRecord>,
        memos: List<DailyMemo>,
        schoolYear: Int
    ): ByteArray {
        val (start, end) = SchoolYear.inclusiveRange(schoolYear)

        val subset = records.filter { it.date >= start && it.date <= end }
        val memoSubset = memos.filter { it.date >= start && it.date <= end }

        // A name not in the fixed list gets rank 1000 and is then ordered by name, so it comes
        // after all known columns; an empty name gets no column.
        val presentClasses = subset.map { it.className }
            .filter { it.isNotEmpty() }
            .distinct()
            .sortedWith(compareBy({ classOrderIndex[it] ?: 1000 }, { it }))

        val groupedByDate = subset.groupBy { it.date }
        // If two memos share a date, the one later in the list is kept.
        val memosByDate = memoSubset.associateBy { it.date }
        // A date that has only a memo still gets a row, and its class cells are empty.
        val sortedDates = (subset.map { it.date } + memoSubset.map { it.date })
            .distinct()
            .sorted()

        val sb = StringBuilder()
        sb.append('\uFEFF')

        // ヘッダー行
        val headers = mutableListOf("日付")
        headers.addAll(presentClasses)
        headers.add("日次メモ")

        sb.append(headers.joinToString(",") { escapeCsvField(it) }).append('\n')

        // データ行
        sortedDates.forEach { date ->
            val row = mutableListOf<String>()
            
            // 日付
            row.add(escapeCsvField(date.format(dateFmt)))

            // クラスごとの授業記録
            val dayRecords = groupedByDate[date].orEmpty()
            // Several periods of one class on the same day share one cell, e.g. periods 3 and 1
            // give "1校時\n…\n3校時\n…" after sorting.
            val recordsByClass = dayRecords.groupBy { it.className }

            presentClasses.forEach { className ->
                val cellRecords = recordsByClass[className].orEmpty()
                val cell = cellRecords
                    .sortedBy { it.period }
                    .joinToString("\n") { rec -> "${rec.period}校時\n${rec.content}" }
                row.add(escapeCsvField(cell))
            }

            // 日次メモ
            val memoContent = memosByDate[date]?.content ?: ""
            row.add(escapeCsvField(memoContent))

            sb.append(row.joinToString(",")).append('\n')
        }

        return sb.toString().toByteArray(Charsets.UTF_8)
    }

    fun suggestedFileName(schoolYear: Int): String = "ChalkNote_${schoolYear}年度.csv"

    private fun escapeCsvField(s: String): String {
        // RFC4180: ダブルクォートで囲み、内部のダブルクォートは二重化
        val needQuote = s.contains(',') || s.contains('"') || s.contains('\n') || s.contains('\r')
        // Quotes a field only when it contains a comma, quote, CR or LF, e.g. a"b becomes "a""b";
        // an empty cell stays empty.
        return if (needQuote) {
            '"' + s.replace("\"", "\"\"") + '"'
        } else s
    }
}
