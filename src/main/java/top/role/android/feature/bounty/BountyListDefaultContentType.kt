/*
 * Content-type lambda for bounty list items; every index yields null.
 */
package top.role.android.feature.bounty

// Default content type for bounty list items: always null.
internal object BountyListDefaultContentType : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
