/*
 * Maps each upload status to a fixed Chinese label for display.
 */
package top.role.android.core.asset

/**
 * The when has no else branch, so every status must be listed and a new status needs a label here.
 */
fun AssetUploadStatus.displayLabel(): String =
    when (this) {
        AssetUploadStatus.Idle -> "等待上传"
        AssetUploadStatus.Preparing -> "准备上传"
        AssetUploadStatus.Uploading -> "正在上传"
        AssetUploadStatus.Finalizing -> "正在确认文件"
        AssetUploadStatus.Done -> "上传完成"
        AssetUploadStatus.Error -> "上传失败"
    }
