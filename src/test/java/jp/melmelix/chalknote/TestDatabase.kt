/*
 * Uses reflection on AppDatabase's private instance field, which getDatabase fills, to close the
 * database and set the field back to null.
 */
package jp.melmelix.chalknote

import jp.melmelix.chalknote.data.AppDatabase

/**
 * Closes and forgets the app's one database, so that the next test opens a new one in its own
 * data folder (Robolectric keeps static state between tests).
 */
fun closeAppDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
