/*
 * Hosts the Compose app in one activity and saves lesson data whenever the activity leaves the
 * foreground. ChalkNoteApp builds a single LessonRecordViewModel from the app database and passes
 * it back through onModelCreated. The activity's lifecycle callbacks can then call saveCurrentData
 * on that model. The same instance goes to the lesson, settings and archive destinations, so all
 * three screens share its state. A back press saves first, then pops the navigation stack or
 * finishes the activity.
 */
package jp.melmelix.chalknote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import jp.melmelix.chalknote.data.AppDatabase
import jp.melmelix.chalknote.ui.LessonRecordScreen
import jp.melmelix.chalknote.ui.LessonRecordViewModel
import jp.melmelix.chalknote.ui.SchoolYearArchiveScreen
import jp.melmelix.chalknote.ui.SettingsScreen
import jp.melmelix.chalknote.ui.theme.ChalkNoteTheme

class MainActivity : ComponentActivity() {
    
    /**
     * Stays null until ChalkNoteApp hands over its view model through onModelCreated, so lifecycle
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
                        onModelCreated = { vm -> viewModel = vm }
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // saveCurrentData runs first, then the main thread pauses for a fixed 100 ms before
        // onPause returns; the same pair repeats in onSaveInstanceState.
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
     * These two save without the pause, so one trip to the background can call saveCurrentData
     * several times in a row.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.saveCurrentData()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.saveCurrentData()
    }
}

@Composable
fun ChalkNoteApp(
    modifier: Modifier = Modifier,
    onModelCreated: (LessonRecordViewModel) -> Unit = {}
) {
    val context = LocalContext.current

    // The factory lambda runs only when the ViewModelStore has no instance yet, so the database
    // lookup and construction happen once rather than on every recomposition.
    val lessonRecordViewModel: LessonRecordViewModel = viewModel {
        val database = AppDatabase.getDatabase(context)
        LessonRecordViewModel(
            lessonRecordDao = database.lessonRecordDao(),
            dailyMemoDao = database.dailyMemoDao(),
            context = context
        )
    }

    // Runs on every recomposition and after activity recreation, so the activity's field always
    // points at the model that is currently retained.
    onModelCreated(lessonRecordViewModel)

    // popBackStack returns false when only the start destination is left; the activity is then
    // finished, so every back press saves before anything else happens.
    val navController = rememberNavController()

    // バックキーハンドリングをNavHostの外側に配置
    BackHandler {
        // まずデータを保存
        lessonRecordViewModel.saveCurrentData()
        // 次に画面遷移処理を実行
        if (!navController.popBackStack()) {
            (context as ComponentActivity).finish()
        }
    }

    NavHost(
        navController = navController,
        startDestination = "lesson",
        modifier = modifier.fillMaxSize()
    ) {
        composable("lesson") {
            LessonRecordScreen(
                viewModel = lessonRecordViewModel,
                onNavigateToSettings = {
                    navController.navigate("settings")
                }
            )
        }
        // The archive route is opened from here, so popping the archive screen returns to
        // settings.
        composable("settings") {
            SettingsScreen(
                viewModel = lessonRecordViewModel,
                onNavigateBack = {
                    navController.popBackStack()
                },
                onNavigateToArchive = { schoolYear ->
                    navController.navigate("archive/$schoolYear")
                }
            )
        }
        // The year travels as a path segment parsed as an Int. For example, navigate("archive/5")
        // gives schoolYear 5. The !! relies on the route always carrying that segment.
        composable(
            route = "archive/{schoolYear}",
            arguments = listOf(navArgument("schoolYear") { type = NavType.IntType })
        ) { backStackEntry ->
            val schoolYear = backStackEntry.arguments!!.getInt("schoolYear")
            SchoolYearArchiveScreen(
                schoolYear = schoolYear,
                viewModel = lessonRecordViewModel,
                onNavigateBack = {
                    navController.popBackStack()
                }
            )
        }
    }
}
