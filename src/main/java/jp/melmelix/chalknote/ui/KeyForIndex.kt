/*
 * Adapts a per-item key function into a lookup by index; an out-of-range index throws.
 */
package jp.melmelix.chalknote.ui

private fun weekRowsKeyForIndex(key: ((Any) -> Any), items: List<Any>): (Int) -> Any = { key(items[it]) }
