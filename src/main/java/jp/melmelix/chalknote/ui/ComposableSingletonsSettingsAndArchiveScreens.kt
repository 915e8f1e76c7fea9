/*
 * Groups the composable lambdas used by the settings and archive screens into one object, so each
 * is created once at initialization and shared across recompositions. Most entries only emit a
 * Japanese text label. The receiver type of each lambda decides which slot it fits: RowScope for
 * button contents, ColumnScope for column content, LazyItemScope for a lazy list item, and none
 * for title slots.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas for the settings and archive screens.
object ComposableSingletonsSettingsAndArchiveScreens {

    internal val settingsTitle: @Composable () -> Unit = {
        Text("設定・過去データ")
    }

    internal val settingsBackLabel: @Composable RowScope.() -> Unit = {
        Text("戻る")
    }

    /**
     * This has the same text as settingsBackLabel but is a separate instance, so each screen keeps
     * its own lambda.
     */
    internal val archiveBackLabel: @Composable RowScope.() -> Unit = {
        Text("戻る")
    }

    internal val saveCsvLabel: @Composable RowScope.() -> Unit = {
        Text("CSVで保存")
    }

    internal val shareLabel: @Composable RowScope.() -> Unit = {
        Text("共有")
    }

    /**
     * Small body text with 12 dp of padding explains how to get the CSV to a computer: save it to
     * a chosen location, copy it over USB with a file app, or send it through sharing.
     */
    internal val exportHelp: @Composable ColumnScope.() -> Unit = {
        Text(
            "パソコンへ: 「CSVで保存」でダウンロードや Google ドライブ等の保存先を選べます。 USB 接続なら「ファイル」アプリから PC にコピーできます。「共有」からメールやクラウドアプリに送ることもできます。",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(12.dp)
        )
    }

    /**
     * The 8 dp spacer sits inside the same lazy item, above the heading, which leaves a gap
     * between the preceding items and this heading.
     */
    internal val dailyMemoHeading: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text("日次メモ", style = MaterialTheme.typography.labelLarge)
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    internal val saveResultTitle: @Composable () -> Unit = {
        Text("CSVの保存")
    }
}
