/*
 * Supplies a content-type function that ignores the item it is given.
 */
package top.role.android.feature.entity.service

/** Default content type for reference image items: every item gets the `null` type. */
object EntityServiceReferenceImagesDefaultContentType : (Any?) -> Nothing? {
    /**
     * Nothing? has no value but null, so no other result is possible.
     */
    override fun invoke(item: Any?): Nothing? = null
}
