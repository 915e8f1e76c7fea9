/*
 * Turns an index into a key by applying the key function to items[i].
 */
package jp.melmelix.chalknote.ui

class GradeClassTableKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
