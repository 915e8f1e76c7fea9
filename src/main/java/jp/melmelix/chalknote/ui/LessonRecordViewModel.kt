/*
 * Holds the editable state of a lesson-notebook screen: lesson entries for one selected date,
 * keyed by (date, period, className), a free memo for that date, a week-start Sunday for the
 * calendar and a grade. Data is read from the two DAOs as one-time snapshots with first(), so the
 * StateFlows change only when this class reloads them, for example after a save. Edits first land
 * in the in-memory input map and memo string, and are written to the database by saveRecord,
 * saveRecordForDate, selectDate or saveCurrentData. The grade is kept in SharedPreferences rather
 * than the database.
 */
package jp.melmelix.chalknote.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.time.LocalDate

import jp.melmelix.chalknote.data.DailyMemo
import jp.melmelix.chalknote.data.DailyMemoDao
import jp.melmelix.chalknote.data.LessonRecord
import jp.melmelix.chalknote.data.LessonRecordDao
import jp.melmelix.chalknote.data.SchoolYear
import jp.melmelix.chalknote.data.sundayStartOfWeekContaining

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 授業記録とメモを管理するViewModel
 */
class LessonRecordViewModel(
    private val lessonRecordDao: LessonRecordDao,
    private val dailyMemoDao: DailyMemoDao,
    private val context: Context
) : ViewModel() {
    
    // 選択された日付
    private val _selectedDate = MutableStateFlow(LocalDate.now())
    /**
     * Changes only inside selectDate's coroutine, after the previous date's inputs and memo have
     * been written.
     */
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()
    
    // 選択された日付の授業記録
    private val _records = MutableStateFlow<List<LessonRecord>>(emptyList())
    val records: StateFlow<List<LessonRecord>> = _records.asStateFlow()
    
    // 全授業記録（カレンダー表示用）
    private val _allRecords = MutableStateFlow<List<LessonRecord>>(emptyList())
    /**
     * Snapshot of every record; it is refreshed after each save path rather than followed live.
     */
    val allRecords: StateFlow<List<LessonRecord>> = _allRecords.asStateFlow()
    
    // 選択された学年
    private val _selectedGrade = MutableStateFlow(1)
    val selectedGrade: StateFlow<Int> = _selectedGrade.asStateFlow()
    
    // 現在の入力中のデータを保持（日付別）
    private val _currentInputs = MutableStateFlow<Map<Triple<LocalDate, Int, String>, String>>(emptyMap())
    /**
     * Because the class name is part of the key, typing a different class name for the same period
     * adds a second entry instead of replacing the first.
     */
    val currentInputs: StateFlow<Map<Triple<LocalDate, Int, String>, String>> = _currentInputs.asStateFlow()
    
    // 選択された日付のフリーメモ入力
    private val _currentMemoInput = MutableStateFlow("")
    val currentMemoInput: StateFlow<String> = _currentMemoInput.asStateFlow()
    
    // カレンダーの週表示「日曜始まり」週の開始日
    private val _weekCalendarStartSunday = MutableStateFlow(sundayStartOfWeekContaining(LocalDate.now()))
    /**
     * Independent of selectedDate; only setWeekCalendarStartSunday moves it after construction.
     */
    val weekCalendarStartSunday: StateFlow<LocalDate> = _weekCalendarStartSunday.asStateFlow()

    /**
     * Read synchronously in init, so it must be declared above the init block to be initialised
     * first.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("ChalkNotePrefs", Context.MODE_PRIVATE)
    
    /**
     * Both record loads run in launched coroutines, so records, currentInputs and allRecords stay
     * empty until those complete; only the grade is set before the constructor returns.
     */
    init {
        // 初期化時に今日のデータを読み込み
        loadRecordsForDate(LocalDate.now())
        loadAllRecords()
        // Replaces the default grade of 1 with the stored value, if there is one.
        loadSelectedGrade()
    }

    /** カレンダー週の基準開始（日曜）を更新 */
    fun setWeekCalendarStartSunday(sunday: LocalDate) {
        _weekCalendarStartSunday.value = sunday
    }

    /**
     * 日付を選択
     */
    fun selectDate(date: LocalDate) {
        // 同じ日付が選択された場合は何もしない
        if (_selectedDate.value == date) return
        
        // 現在のデータを保存してから日付を変更
        viewModelScope.launch {
            // 先に現在のメモを保存
            saveDailyMemoInternal(_selectedDate.value, _currentMemoInput.value)
            // 全ての現在の入力データを保存
            saveCurrentDataForDate(_selectedDate.value)
            // Assigned only after both saves, because the saves read _selectedDate.value; setting
            // it first would file the old date's memo and inputs under the new date.
            _selectedDate.value = date
            // Replaces the whole input map with the new date's records, which is acceptable
            // because the old date's entries were written just above.
            loadRecordsForDate(date)
        }
    }
    
    /**
     * 指定した日付の授業記録とメモを読み込み
     */
    private fun loadRecordsForDate(date: LocalDate) {
        viewModelScope.launch {
            try {
                // 授業記録を読み込み
                val dayRecords = lessonRecordDao.getRecordsByDate(date).first()
                // first() takes the current query result once; later database changes do not reach
                // _records through this call.
                _records.value = dayRecords
                
                // 現在の入力状態にも設定
                val inputMap = mutableMapOf<Triple<LocalDate, Int, String>, String>()
                // If two records share the same date, period and class name, the later one in the
                // list overwrites the earlier one in the map.
                dayRecords.forEach { record ->
                    inputMap[Triple(record.date, record.period, record.className)] = record.content
                }
                _currentInputs.value = inputMap
                
                // フリーメモを読み込み
                val memo = dailyMemoDao.getMemoByDate(date).first()
                // With no stored memo, the input becomes an empty string, so a memo typed for the
                // previous date does not carry over.
                _currentMemoInput.value = memo?.content ?: ""
                
            } catch (e: Exception) {
                // エラーが発生した場合はリストを空にして空の入力状態にする
                _records.value = emptyList()
                // On failure the in-memory inputs are cleared, so unsaved edits for every date are
                // dropped, not just this one.
                clearCurrentInputs()
                _currentMemoInput.value = ""
            }
        }
    }
    
    /**
     * 全授業記録を読み込み（カレンダー表示用）
     */
    private fun loadAllRecords() {
        viewModelScope.launch {
            try {
                _allRecords.value = lessonRecordDao.getAllRecords().first()
            } catch (e: Exception) {
                // エラーが発生した場合はリストを空にする
                _allRecords.value = emptyList()
            }
        }
    }
    /**
     * 授業記録を保存
     */
    fun saveRecord(date: LocalDate, period: Int, className: String, content: String) {
        // 現在の入力状態を更新
        setCurrentInput(date, period, className, content)
        
        // Logs only the first 20 characters of the content.
        println("saveRecord: date=$date, period=$period, className=$className, content=${content.take(20)}...")
        
        // データベースに保存
        viewModelScope.launch {
            try {
                val record = LessonRecord(
                    date = date,
                    period = period,
                    className = className,
                    content = content
                )
                lessonRecordDao.insertRecord(record)
                // 保存後にデータを再読み込み。入力中のほかのコマとメモはそのまま残し、このコマだけDBの値にする
                val dayRecords = lessonRecordDao.getRecordsByDate(date).first()
                // Re-reads the day after the insert, so _records shows what the database now holds
                // for this date.
                _records.value = dayRecords
                // Drops every input key with this date and period, whatever its class name, and
                // then adds the database rows for that period; on a clash the right-hand map wins.
                // Example: inputs (d,1,"A") and (d,2,"B") after saving period 1 as "C" keep
                // (d,2,"B") and take period 1 only from the rows the database returns.
                _currentInputs.value = _currentInputs.value.filterKeys { it.first != date || it.second != period } +
                    dayRecords.filter { it.period == period }.associate { Triple(it.date, it.period, it.className) to it.content }
                // Starts its own coroutine, so allRecords may update after this coroutine
                // finishes.
                loadAllRecords()
                println("saveRecord: データベース保存完了")
            } catch (e: Exception) {
                println("saveRecord: エラー発生 - ${e.message}")
            }
        }
    }
    
    /**
     * 指定した日付の授業記録を保存（日付指定版）
     */
    fun saveRecordForDate(date: LocalDate, period: Int, className: String, content: String) {
        // 現在の入力状態を更新
        setCurrentInput(date, period, className, content)
        
        // Unlike saveRecord, this path never refreshes _records or reconciles the input map from
        // the database; only allRecords is reloaded.
        println("saveRecordForDate: date=$date, period=$period, className=$className, content=${content.take(20)}...")
        println("currentInputs.size = ${_currentInputs.value.size}")
        
        // データベースに保存
        viewModelScope.launch {
            try {
                val record = LessonRecord(
                    date = date,
                    period = period,
                    className = className,
                    content = content
                )
                lessonRecordDao.insertRecord(record)
                // 保存後に全記録を再読み込み
                loadAllRecords()
                println("saveRecordForDate: データベース保存完了")
            } catch (e: Exception) {
                println("saveRecordForDate: エラー発生 - ${e.message}")
            }
        }
    }
    
    /**
     * 指定したコマの授業記録を取得
     */
    fun getRecordForPeriod(period: Int): LessonRecord? {
        // Searches the last loaded snapshot, not the unsaved inputs, and returns the first match
        // or null.
        return records.value.find { it.period == period }
    }
    
    /**
     * 授業記録の現在入力中のデータを更新
     */
    fun updateCurrentInput(date: LocalDate, period: Int, className: String, content: String) {
        // Memory only; the entry reaches the database later through selectDate or saveCurrentData.
        setCurrentInput(date, period, className, content)
        
        println("updateCurrentInput: date=$date, period=$period, className=$className, content=${content.take(20)}...")
    }
    
    /**
     * 学年を選択
     */
    fun selectGrade(grade: Int) {
        _selectedGrade.value = grade
        // 選択された学年をSharedPreferencesに保存
        saveSelectedGrade(grade)
        println("学年を${grade}年生に変更しました")
    }
    
    /**
     * 選択された学年をSharedPreferencesに保存
     */
    private fun saveSelectedGrade(grade: Int) {
        // apply() writes in the background, so the preference may not be on disk yet when this
        // returns.
        sharedPreferences.edit()
            .putInt("selected_grade", grade)
            .apply()
        println("学年${grade}年生を保存しました")
    }
    
    /**
     * SharedPreferencesから選択された学年を読み込み
     */
    private fun loadSelectedGrade() {
        // A missing key gives 1, which matches the initial value of _selectedGrade.
        val savedGrade = sharedPreferences.getInt("selected_grade", 1)
        _selectedGrade.value = savedGrade
        println("保存された学年${savedGrade}年生を読み込みました")
    }
    
    /**
     * 指定した日付の現在入力中のデータを保存
     */
    private suspend fun saveCurrentDataForDate(date: LocalDate) {
        try {
            // The map is read once, so edits made while the inserts suspend are not part of this
            // save.
            val inputsToSave = _currentInputs.value
            
            // Entries for other dates are skipped here; selectDate can reach this with entries
            // only for the date being left, since loading a date replaces the map.
            inputsToSave.forEach { (triple, content) ->
                val (inputDate, period, className) = triple
                
                // 指定した日付の授業記録のみを処理
                if (inputDate == date) {
                    // An entry counts as empty only when both the class name and the content are
                    // empty; such entries are not inserted, and no existing row is removed for
                    // them.
                    if (className.isNotEmpty() || content.isNotEmpty()) {
                        val record = LessonRecord(
                            date = inputDate,
                            period = period,
                            className = className,
                            content = content
                        )
                        // An exception from any insert ends the loop in the catch below, so later
                        // entries are not inserted and the caller is not told.
                        lessonRecordDao.insertRecord(record)
                    }
                    // 授業記録も空の場合は何もしない（DBに保存しない）
                }
            }
        } catch (e: Exception) {
            // エラーは無視する
        }
    }
    
    /**
     * 現在入力中の全データを保存（画面回転時用）
     */
    fun saveCurrentData() {
        viewModelScope.launch {
            println("回転時のデータ保存開始: currentInputs.size = ${_currentInputs.value.size}")
            println("現在の選択日付: ${selectedDate.value}")
            
            _currentInputs.value.forEach { (triple, content) ->
                val (date, period, className) = triple
                println("保存対象: date=$date, period=$period, className=$className, content=${content.take(20)}...")
            }
            
            // 1. フリーメモの保存
            saveDailyMemoInternal(selectedDate.value, _currentMemoInput.value)
            
            // 2. 授業記録の保存
            if (_currentInputs.value.isEmpty()) {
                println("保存するデータがありません")
            } else {
                // Only entries for the selected date are written, even though the logging above
                // lists every entry in the map.
                saveCurrentDataForDate(selectedDate.value)
                // Runs only when inputs exist, so a memo-only save leaves allRecords as it was.
                loadAllRecords() // カレンダー等の表示更新のためにリロード
                println("回転時のデータ保存完了")
            }
        }
    }
    
    /**
     * 現在の入力状態を設定
     */
    private fun setCurrentInput(date: LocalDate, period: Int, className: String, content: String) {
        // A new map is built and assigned because StateFlow emits only when the new value differs
        // by equality from the current one; writing the same content again emits nothing.
        val currentMap = _currentInputs.value.toMutableMap()
        currentMap[Triple(date, period, className)] = content
        _currentInputs.value = currentMap
    }
    
    /**
     * 現在の入力状態をクリア
     */
    private fun clearCurrentInputs() {
        _currentInputs.value = emptyMap()
    }
    
    /**
     * 現在のメモ入力状態を更新（即時）
     */
    fun updateCurrentMemoInput(text: String) {
        _currentMemoInput.value = text
    }
    
    /**
     * フリーメモを保存（公開API）
     */
    fun saveDailyMemo(date: LocalDate, text: String) {
        // Writes the given text for the given date; _currentMemoInput is left as it is.
        viewModelScope.launch {
            saveDailyMemoInternal(date, text)
        }
    }

    /**
     * フリーメモを保存（内部用・suspension関数）
     */
    private suspend fun saveDailyMemoInternal(date: LocalDate, text: String) {
        try {
            // Empty text is still inserted, so clearing a memo stores an empty memo rather than
            // removing the row.
            dailyMemoDao.insertMemo(DailyMemo(date, text))
        } catch (e: Exception) {
            // エラーは無視する
        }
    }

    /** 授業記録・メモがある最古の学年度から今日の学年度まで、新しい順。 */
    suspend fun listSchoolYearsDescending(): List<Int> {
        val current = SchoolYear.current()
        val fromLessons = lessonRecordDao.getOldestLessonDate()?.let { SchoolYear.forDate(it) }
        val fromMemos = dailyMemoDao.getOldestMemoDate()?.let { SchoolYear.forDate(it) }
        // With no lessons or memos, the oldest year falls back to the current one, and the result
        // is just [current].
        val oldestYear = listOfNotNull(fromLessons, fromMemos).minOrNull() ?: current
        // minOf and maxOf let a record dated after the current school year extend the range
        // forward instead of producing an empty range.
        val start = minOf(oldestYear, current)
        val end = maxOf(oldestYear, current)
        // Example: current 2024, oldest lesson in 2021, oldest memo in 2022 gives 2021, so the
        // result is [2024, 2023, 2022, 2021].
        return (start..end).toList().reversed()
    }

    fun lessonRecordsForSchoolYear(schoolYear: Int): Flow<List<LessonRecord>> {
        val (start, end) = SchoolYear.inclusiveRange(schoolYear)
        // Returns the DAO's Flow uncollected, unlike the first() snapshots elsewhere; the caller
        // collects it.
        return lessonRecordDao.getRecordsBetween(start, end)
    }

    fun dailyMemosForSchoolYear(schoolYear: Int): Flow<List<DailyMemo>> {
        val (start, end) = SchoolYear.inclusiveRange(schoolYear)
        // Uses the same bounds as lessonRecordsForSchoolYear, so lessons and memos for one school
        // year cover the same dates.
        return dailyMemoDao.getMemosBetween(start, end)
    }
}
