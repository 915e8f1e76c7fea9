/*
 * Returns null for any argument, so every item's key is null.
 */
package jp.melmelix.chalknote.ui

object DefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(
        index: Any?,
    ): Any? = null
}
