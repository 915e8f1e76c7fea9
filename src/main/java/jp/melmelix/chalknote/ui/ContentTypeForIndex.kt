/*
 * Adapts a per-item content-type function into a lookup by list index.
 */
package jp.melmelix.chalknote.ui

private fun weekRowsContentTypeForIndex(
    contentType: ((Any) -> Any?),
    items: List<Any>,
): (Int) -> Any? = { contentType(items[it]) }
