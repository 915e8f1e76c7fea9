/*
 * Turns an index into a content type by applying contentType to that entry of items.
 */
package jp.melmelix.chalknote.ui

class SettingsItemContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
