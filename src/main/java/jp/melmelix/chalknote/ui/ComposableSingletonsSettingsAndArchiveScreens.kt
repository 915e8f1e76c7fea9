@file:Suppress("ClassName", "FunctionName")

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
object `ComposableSingletons$SettingsAndArchiveScreensKt` {

    internal val `lambda$1182997085`: @Composable () -> Unit = {
        Text("設定・過去データ")
    }

    internal val `lambda$_909507842`: @Composable RowScope.() -> Unit = {
        Text("戻る")
    }

    /**
     * This repeats the label above as a separate instance, so editing one leaves the other
     * unchanged.
     */
    internal val `lambda$_250080620`: @Composable RowScope.() -> Unit = {
        Text("戻る")
    }

    internal val `lambda$405915088`: @Composable RowScope.() -> Unit = {
        Text("CSVで保存")
    }

    internal val `lambda$2126721095`: @Composable RowScope.() -> Unit = {
        Text("共有")
    }

    /**
     * The ColumnScope receiver is for content inside a Column-based container. The 12 dp padding
     * keeps the small body text away from the container edges.
     */
    internal val `lambda$1122134764`: @Composable ColumnScope.() -> Unit = {
        Text(
            "パソコンへ: 「CSVで保存」でダウンロードや Google ドライブ等の保存先を選べます。 USB 接続なら「ファイル」アプリから PC にコピーできます。「共有」からメールやクラウドアプリに送ることもできます。",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(12.dp)
        )
    }

    /**
     * The 8 dp spacer comes before the heading, which separates it from the preceding lazy-list
     * items.
     */
    internal val `lambda$_114809615`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text("日次メモ", style = MaterialTheme.typography.labelLarge)
    }

    internal val `lambda$_105171538`: @Composable RowScope.() -> Unit = {
        Text("OK")
    }

    internal val `lambda$2050388551`: @Composable () -> Unit = {
        Text("CSVの保存")
    }
}
