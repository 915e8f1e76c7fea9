/*
 * Holds the lesson record screen's composable lambdas as fields of one object. Each lambda is
 * created once when the object initializes, so callers can reuse the same instance instead of
 * building a new lambda on every recomposition. The icon entries draw Material default icons at a
 * fixed size, with a Japanese content description for accessibility services. The text entries
 * only emit a Japanese string.
 */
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
object ComposableSingletonsLessonRecordScreen {

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "設定・過去データ",
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * The week navigation arrows and home icon are 16 dp, two dp smaller than the 18 dp settings
     * icon.
     */
    internal val previousWeekIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowUp,
            contentDescription = "前週",
            modifier = Modifier.size(16.dp)
        )
    }

    internal val currentWeekIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = "今日の週を中段に",
            modifier = Modifier.size(16.dp)
        )
    }

    internal val nextWeekIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "次週",
            modifier = Modifier.size(16.dp)
        )
    }

    /**
     * The RowScope receiver lets this lambda fill a Material 3 button's content slot directly; the
     * body itself uses nothing from the scope.
     */
    internal val clearLabel: @Composable RowScope.() -> Unit = {
        Text("クリア")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("キャンセル")
    }

    /**
     * Has no receiver, so it fits a plain title slot such as a dialog title.
     */
    internal val classDialogTitle: @Composable () -> Unit = {
        Text("学級を選択")
    }
}
