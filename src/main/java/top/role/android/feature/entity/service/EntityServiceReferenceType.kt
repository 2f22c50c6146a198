/*
 * Kinds of preview target, each carrying its string value.
 */
package top.role.android.feature.entity.service

internal enum class EntityServiceReferenceType(val value: String) {
    NOTE("note"),
    DOC("doc"),
    SLIDE("slide"),
    FILE_ASSET("fileAsset"),
}
