package jp.melmelix.chalknote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import jp.melmelix.chalknote.ui.LessonRecordViewModel
import jp.melmelix.chalknote.ui.theme.ChalkNoteTheme

class MainActivity : ComponentActivity() {
    
    /**
     * Stays null until ChalkNoteApp hands over its view model through onViewModel, so lifecycle
     * callbacks that run before the first composition skip saving.
     */
    private var viewModel: LessonRecordViewModel? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        setContent {
            ChalkNoteTheme {
                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { innerPadding ->
                    ChalkNoteApp(
                        modifier = Modifier.padding(innerPadding),
                        onViewModel = { vm -> viewModel = vm }
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel?.let {
            println("onPause: データ保存開始")
            it.saveCurrentData()
            // 強制的に同期保存を待つ
            Thread.sleep(100)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel?.let {
            println("onSaveInstanceState: データ保存開始")
            it.saveCurrentData()
            // 強制的に同期保存を待つ
            Thread.sleep(100)
        }
    }

    /**
     * Saves again here and in onDestroy, without the 100 ms wait, so changes made after onPause
     * are still written.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.saveCurrentData()
    }

    /**
     * onDestroy also runs on configuration changes, so this save happens then too.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.saveCurrentData()
    }
}
