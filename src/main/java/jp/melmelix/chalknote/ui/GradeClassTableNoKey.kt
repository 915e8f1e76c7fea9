/*
 * Key function that ignores its argument and returns null for every item.
 */
package jp.melmelix.chalknote.ui

object GradeClassTableNoKey : (Any?) -> Void? {
    override fun invoke(it: Any?) = null
}
