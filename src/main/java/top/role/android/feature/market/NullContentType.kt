/*
 * Content-type function that gives every list item the same null type.
 */
package top.role.android.feature.market

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
