/*
 * Turns an index into a key by applying key to that entry of items.
 */
package jp.melmelix.chalknote.ui

class SettingsItemKeyLambda(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? = key(items[index])
}
