/*
 * Describes a stored image and derives its visibility flags from the accessMode string.
 */
package top.role.android.core.model.image

data class MobileImageAsset(
    val id: String,
    val scene: MobileImageScene,
    val provider: String,
    val accessMode: String,
    val objectKey: String,
    val providerPath: String?,
    val folderPath: String?,
    val mime: String,
    val width: Int?,
    val height: Int?,
    val bytes: Long?
) {
    /**
     * The match is exact and case-sensitive, so any other accessMode value leaves both flags
     * false.
     */
    val isPrivate: Boolean
        get() = accessMode == "private"

    val isPublic: Boolean
        get() = accessMode == "public"
}
