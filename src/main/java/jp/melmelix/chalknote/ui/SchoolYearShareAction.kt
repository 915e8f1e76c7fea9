/*
 * Shares one school year's data as a CSV file. It takes the current records and memos from the two
 * states and builds the CSV bytes. It writes them to a cache file off the main thread, exposes
 * that file through a FileProvider URI and opens a share chooser. Any exception along this path
 * shows a toast instead.
 */
package jp.melmelix.chalknote.ui

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.export.SchoolYearCsvBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SchoolYearShareAction(
    private val schoolYear: Int,
    private val context: Context,
    private val recordsState: MutableState<List<LessonRecord>>,
    private val memosState: MutableState<List<DailyMemo>>,
) {
    suspend fun share() {
        try {
            // These are the states' current values, so the CSV holds whatever has loaded so far,
            // and the lists may be empty.
            val csv = SchoolYearCsvBuilder.buildUtf8BomCsv(
                recordsState.value,
                memosState.value,
                schoolYear,
            )
            val file = withContext(Dispatchers.IO) {
                val dir = File(context.cacheDir, "exports").also { it.mkdirs() }
                // The same year always gives the same file name, so sharing again overwrites the
                // earlier export.
                File(dir, "share_$schoolYear.csv").also { it.writeBytes(csv) }
            }
            // The authority must match a FileProvider declared for this package. Otherwise the
            // call throws, and the catch block shows the toast.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without needing storage permissions
                // of its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "CSVを共有"))
        } catch (e: Exception) {
            // The message falls back to a fixed text when the exception has none.
            Toast.makeText(context, "共有に失敗: ${e.message ?: "不明なエラー"}", Toast.LENGTH_LONG).show()
        }
    }
}
