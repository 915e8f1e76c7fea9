@file:Suppress("ClassName", "FunctionName")

package jp.melmelix.chalknote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas for the lesson record screen.
object `ComposableSingletons$LessonRecordScreenKt` {

    /**
     * contentDescription is what screen readers announce for this icon-only control. Its 18 dp
     * size is larger than the 16 dp week-navigation icons below.
     */
    internal val `lambda$1479007158`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "設定・過去データ",
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * Stored once in this object, so every caller receives the same lambda instance.
     */
    internal val `lambda$_1162644474`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowUp,
            contentDescription = "前週",
            modifier = Modifier.size(16.dp)
        )
    }

    internal val `lambda$_1892542019`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "今日の週を中段に",
            modifier = Modifier.size(16.dp)
        )
    }

    internal val `lambda$_1346149378`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "次週",
            modifier = Modifier.size(16.dp)
        )
    }

    /**
     * The RowScope receiver fits a Row-based content slot such as a button's. The body does not
     * use the scope.
     */
    internal val `lambda$52988669`: @Composable RowScope.() -> Unit = {
        Text("クリア")
    }

    internal val `lambda$_183151992`: @Composable RowScope.() -> Unit = {
        Text("キャンセル")
    }

    internal val `lambda$1239676587`: @Composable () -> Unit = {
        Text("学級を選択")
    }
}
