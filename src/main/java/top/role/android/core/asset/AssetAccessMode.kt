/*
 * Lists public and private asset access, each carrying its lowercase string value.
 */
package top.role.android.core.asset

enum class AssetAccessMode(val value: String) {
    Public("public"),
    Private("private"),
}
