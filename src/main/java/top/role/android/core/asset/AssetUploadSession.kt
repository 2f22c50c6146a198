/*
 * Runs one file upload at a time through resolve and prepare, put, and finalize, and publishes
 * each stage as an AssetUploadState on a StateFlow. A non-suspending tryLock on one shared Mutex
 * makes upload, retryFinalize and reset exclude each other. A second concurrent call fails at once
 * instead of waiting. After the put succeeds, the presigned target is kept so that a failed or
 * cancelled finalize can be repeated with retryFinalize without uploading again.
 */
package top.role.android.core.asset

import android.net.Uri
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

class AssetUploadSession internal constructor(
    private val service: AssetUploadService,
) {
    private val operationMutex = Mutex()
    /**
     * Non-null only between a successful putFile and a successful finalize, and it is what makes
     * canRetryFinalize true.
     */
    private var pendingFinalize: PendingAssetFinalize? = null
    private val _state = MutableStateFlow(AssetUploadState())
    val state: StateFlow<AssetUploadState> = _state.asStateFlow()

    suspend fun upload(
        uri: Uri,
        options: AssetUploadOptions = AssetUploadOptions(),
    ): AssetUploadResult {
        // check throws IllegalStateException before the try, so the finally block never unlocks a
        // mutex this call did not take.
        check(operationMutex.tryLock()) {
            "已有文件正在上传"
        }
        // Tracked apart from _state so the catch blocks can report which stage failed.
        var currentStage = AssetUploadStatus.Preparing
        var resolvedFile: ResolvedAssetUploadFile? = null

        try {
            // Starting a new upload drops any finalize still waiting for a retry from an earlier
            // run.
            pendingFinalize = null
            _state.value = AssetUploadState(status = currentStage)
            val resolved = service.resolveFile(uri, options)
            resolvedFile = resolved
            val presigned = service.prepare(resolved, options)

            currentStage = AssetUploadStatus.Uploading
            _state.value = AssetUploadState(status = currentStage)
            service.putFile(presigned, resolved)

            val pending = PendingAssetFinalize(
                prepared = presigned,
                bytes = resolved.bytes,
            )
            // Set only after putFile returns, so a failure while preparing or uploading leaves it
            // null and reports canRetryFinalize as false.
            pendingFinalize = pending

            currentStage = AssetUploadStatus.Finalizing
            _state.value = AssetUploadState(status = currentStage)
            val result = service.finalizeUpload(pending)

            pendingFinalize = null
            _state.value = AssetUploadState(
                status = AssetUploadStatus.Done,
                result = result,
            )
            return result
        } catch (cause: CancellationException) {
            // The state is updated and the exception is rethrown, so coroutine cancellation still
            // propagates.
            handleCancellation(currentStage)
            throw cause
        } catch (cause: Exception) {
            _state.value = AssetUploadState(
                status = AssetUploadStatus.Error,
                error = cause.message ?: "文件上传失败",
                failedStage = currentStage,
                canRetryFinalize = pendingFinalize != null,
            )
            throw cause
        } finally {
            // Cleanup runs on every outcome, and retryFinalize needs only the presigned target and
            // bytes held in pendingFinalize.
            resolvedFile?.cleanup()
            operationMutex.unlock()
        }
    }

    suspend fun retryFinalize(): AssetUploadResult {
        check(operationMutex.tryLock()) {
            "已有文件正在处理"
        }
        try {
            // pendingFinalize is left in place on failure, so a finalize that fails again can be
            // retried again.
            val pending = pendingFinalize ?: error("没有待确认的上传文件")
            _state.value = AssetUploadState(status = AssetUploadStatus.Finalizing)
            val result = service.finalizeUpload(pending)
            pendingFinalize = null
            _state.value = AssetUploadState(
                status = AssetUploadStatus.Done,
                result = result,
            )
            return result
        } catch (cause: CancellationException) {
            handleCancellation(AssetUploadStatus.Finalizing)
            throw cause
        } catch (cause: Exception) {
            _state.value = AssetUploadState(
                status = AssetUploadStatus.Error,
                error = cause.message ?: "文件确认失败",
                failedStage = AssetUploadStatus.Finalizing,
                canRetryFinalize = pendingFinalize != null,
            )
            throw cause
        } finally {
            operationMutex.unlock()
        }
    }

    fun reset() {
        // Skipped while an upload or finalize is in progress
        if (!operationMutex.tryLock()) {
            return
        }
        try {
            pendingFinalize = null
            _state.value = AssetUploadState()
        } finally {
            operationMutex.unlock()
        }
    }

    private fun handleCancellation(stage: AssetUploadStatus) {
        // If the file was already put, cancellation becomes a retryable error; otherwise the
        // session goes back to the idle defaults.
        _state.value = if (pendingFinalize != null) {
            AssetUploadState(
                status = AssetUploadStatus.Error,
                error = "文件已上传，尚未完成确认",
                failedStage = stage,
                canRetryFinalize = true,
            )
        } else {
            AssetUploadState()
        }
    }
}
