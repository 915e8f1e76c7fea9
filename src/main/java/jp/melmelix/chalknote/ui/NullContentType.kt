/*
 * A content-type function that ignores its argument and always returns null.
 */
package jp.melmelix.chalknote.ui

private val NullContentType: (Any?) -> Any? = { null }
