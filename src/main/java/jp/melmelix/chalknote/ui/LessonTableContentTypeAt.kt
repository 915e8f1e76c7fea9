/*
 * Maps index i to contentType(items[i]), and throws when i is outside items.
 */
package jp.melmelix.chalknote.ui

class LessonTableContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
