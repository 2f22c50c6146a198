/*
 * Names the states an asset upload can report, declared from Idle through Done and Error.
 */
package top.role.android.core.asset

enum class AssetUploadStatus {
    Idle,
    Preparing,
    Uploading,
    Finalizing,
    Done,
    Error,
}
