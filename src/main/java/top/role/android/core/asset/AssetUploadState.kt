/*
 * Immutable snapshot of an upload session's progress, whose defaults describe the idle state.
 */
package top.role.android.core.asset

data class AssetUploadState(
    val status: AssetUploadStatus = AssetUploadStatus.Idle,
    val error: String? = null,
    val failedStage: AssetUploadStatus? = null,
    val result: AssetUploadResult? = null,
    val canRetryFinalize: Boolean = false,
) {
    /**
     * True only in Preparing, Uploading or Finalizing.
     */
    val busy: Boolean
        get() = status == AssetUploadStatus.Preparing ||
            status == AssetUploadStatus.Uploading ||
            status == AssetUploadStatus.Finalizing
}
