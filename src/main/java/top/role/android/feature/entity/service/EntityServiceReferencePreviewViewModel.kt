/*
 * Drives a preview of one referenced item by collecting the repository's reference-content flow
 * and folding each result into a single UI state, then starting side loads for note image preview
 * URLs or a file asset's PDF delivery. Resolved URLs, errors and in-flight ids are held in maps
 * and sets, so each image or asset is fetched at most once until a retry removes its entry. start
 * must be called before anything loads; stop cancels collection, and retry clears errors before
 * collecting again. refreshMediaUiState rebuilds the visible media list from currentMedia plus
 * those caches whenever either changes.
 */
/*
 * Lenient JSON field readers and a mapping from error codes to user-facing text.
 */
package top.role.android.feature.entity.service

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import top.role.android.core.data.image.ImageRepository

/**
 * Null when the key is missing, holds an object or array, or is JSON null.
 */
private fun JsonObject.stringValue(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull

private fun JsonObject.intValue(key: String): Int? =
    (this[key] as? JsonPrimitive)?.intOrNull

/**
 * Only SPACE_SERVICE_NOT_FOUND has its own message; any other code, null included, gets the retry
 * message.
 */
private fun referencePreviewErrorMessage(code: String?): String = when (code) {
    "SPACE_SERVICE_NOT_FOUND" -> "服务请求不存在或已不可用"
    else -> "暂时无法访问这条关联内容，请稍后重试"
}

/**
 * The four identifying values are fixed for the view model's lifetime, so every content
 * observation and asset request targets the same reference.
 */
internal class EntityServiceReferencePreviewViewModel(
    private val serviceId: String,
    private val targetType: EntityServiceReferenceType,
    private val targetId: String,
    private val source: EntityServiceReferenceSource,
    private val repository: EntityServiceRepository,
    private val imageRepository: ImageRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(EntityServiceReferencePreviewUiState())
    val uiState: StateFlow<EntityServiceReferencePreviewUiState> = _uiState.asStateFlow()

    /**
     * Holds the only content collector; start checks it so two collectors never run at once.
     */
    private var observeJob: Job? = null
    /**
     * Image preview caches keyed by imageId: an id present in the URL map, the error map or the
     * in-flight set is skipped by resolveMediaPreview.
     */
    private val mediaPreviewUrls = mutableMapOf<String, String>()
    private val mediaPreviewErrors = mutableMapOf<String, String>()
    private val resolvingMediaPreviewIds = mutableSetOf<String>()
    /**
     * Parsed note media without preview fields; refreshMediaUiState decorates these entries with
     * cached URLs and errors.
     */
    private var currentMedia: List<EntityServiceReferenceMediaUi> = emptyList()
    /**
     * PDF caches keyed by asset id, following the same skip rules as the image caches, enforced in
     * resolvePdfDelivery.
     */
    private val pdfDeliveries = mutableMapOf<String, AssetDeliveryResult>()
    private val pdfDeliveryErrors = mutableMapOf<String, String>()
    private val resolvingPdfAssetIds = mutableSetOf<String>()

    fun start() {
        // Calling start while collection is active does nothing.
        if (observeJob?.isActive == true) return
        observeContent()
    }

    fun stop() {
        observeJob?.cancel()
        observeJob = null
    }

    fun retry() {
        stop()
        // Every image error is cleared, but cached preview URLs stay, so images that already
        // resolved are not fetched again.
        mediaPreviewErrors.clear()
        // This must run before observeContent, which resets content and would make
        // currentPdfAssetId return null.
        currentPdfAssetId()?.let { assetId ->
            pdfDeliveries.remove(assetId)
            pdfDeliveryErrors.remove(assetId)
        }
        observeContent()
    }

    private fun observeContent() {
        // Resets all state so an earlier result does not show while the new collection loads.
        currentMedia = emptyList()
        _uiState.update {
            it.copy(
                isLoading = true,
                content = null,
                errorMessage = null,
                media = emptyList(),
                pdfDelivery = null,
                isPdfLoading = false,
                pdfErrorMessage = null,
            )
        }
        observeJob = viewModelScope.launch {
            try {
                // Each emission is a Result: a success with ok set and non-null content goes to
                // applyResponse, and any other success becomes an error built from the response
                // code.
                repository.observeReferenceContent(serviceId, targetType, targetId, source).collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            response.content?.takeIf { response.ok }?.let(::applyResponse)
                                ?: run {
                                    currentMedia = emptyList()
                                    _uiState.update {
                                        it.copy(
                                            isLoading = false,
                                            content = null,
                                            errorMessage = referencePreviewErrorMessage(response.code),
                                            media = emptyList(),
                                            pdfDelivery = null,
                                            isPdfLoading = false,
                                            pdfErrorMessage = null,
                                        )
                                    }
                                }
                        },
                        onFailure = { error ->
                            if (error is CancellationException) throw error
                            currentMedia = emptyList()
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    content = null,
                                    errorMessage = error.message ?: "关联内容加载失败",
                                    media = emptyList(),
                                    pdfDelivery = null,
                                    isPdfLoading = false,
                                    pdfErrorMessage = null,
                                )
                            }
                        },
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                currentMedia = emptyList()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        content = null,
                        errorMessage = error.message ?: "关联内容加载失败",
                        media = emptyList(),
                        pdfDelivery = null,
                        isPdfLoading = false,
                        pdfErrorMessage = null,
                    )
                }
            }
        }
    }

    private fun applyResponse(content: JsonObject) {
        // Only notes carry media, and only file assets carry a PDF asset id.
        val media = if (targetType == EntityServiceReferenceType.NOTE) {
            parseNoteMedia(content)
        } else {
            emptyList()
        }
        currentMedia = media
        val assetId = if (targetType == EntityServiceReferenceType.FILE_ASSET) {
            content.stringValue("id")?.takeIf(String::isNotBlank)
        } else {
            null
        }
        // A delivery cached from an earlier emission is reused. isPdfLoading is true only when
        // there is neither a cached delivery nor a cached error, for example on the first emission
        // for an asset.
        val pdfDelivery = assetId?.let(pdfDeliveries::get)
        _uiState.update {
            it.copy(
                isLoading = false,
                content = content,
                errorMessage = null,
                media = emptyList(),
                pdfDelivery = pdfDelivery,
                isPdfLoading = assetId != null && pdfDelivery == null && !pdfDeliveryErrors.containsKey(assetId),
                pdfErrorMessage = assetId?.let(pdfDeliveryErrors::get),
            )
        }
        refreshMediaUiState()
        resolveMissingMediaPreviews()
        // Fetching starts only when nothing is cached; resolvePdfDelivery itself also skips an
        // asset with a cached error.
        if (assetId != null && pdfDelivery == null) {
            resolvePdfDelivery(assetId)
        }
    }

    /**
     * Keeps only image elements with a non-blank imageId. For example, [{image, a}, {video},
     * {image, b, order 0}] gives a with order 0 (its index) and b with order 0. distinctBy keeps
     * the first occurrence, and the stable sort keeps ties in array order, so the result is a, b.
     */
    @Suppress("ReturnCount")
    private fun parseNoteMedia(content: JsonObject): List<EntityServiceReferenceMediaUi> {
        // A missing media field, or one that is not an array, yields no media.
        val mediaElements = content["media"] as? JsonArray ?: return emptyList()
        return mediaElements
            .mapIndexedNotNull { index, element ->
                val objectValue = element as? JsonObject ?: return@mapIndexedNotNull null
                if (objectValue.stringValue("type") != "image") return@mapIndexedNotNull null
                val imageId = objectValue.stringValue("imageId")?.takeIf(String::isNotBlank)
                    ?: return@mapIndexedNotNull null
                EntityServiceReferenceMediaUi(
                    imageId = imageId,
                    // Falls back to the element's position when no explicit order is given
                    order = objectValue.intValue("order") ?: index,
                )
            }
            .distinctBy(EntityServiceReferenceMediaUi::imageId)
            .sortedBy(EntityServiceReferenceMediaUi::order)
    }

    private fun resolveMissingMediaPreviews() {
        currentMedia.map(EntityServiceReferenceMediaUi::imageId).distinct().forEach(::resolveMediaPreview)
    }

    private fun resolveMediaPreview(imageId: String) {
        // A blank id, or one that is cached or in flight, starts no request.
        if (imageId.isBlank() || imageId in mediaPreviewUrls || imageId in mediaPreviewErrors || imageId in resolvingMediaPreviewIds) {
            return
        }
        resolvingMediaPreviewIds += imageId
        // Publishes state before the request suspends.
        refreshMediaUiState()
        viewModelScope.launch {
            try {
                // A blank URL is cached as an error, so it is not requested again until a retry.
                val previewUrl = imageRepository.getPreviewUrl(imageId).url.takeIf(String::isNotBlank)
                if (previewUrl == null) {
                    mediaPreviewErrors[imageId] = "图片预览地址不可用"
                } else {
                    mediaPreviewUrls[imageId] = previewUrl
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mediaPreviewErrors[imageId] = "图片暂时无法加载"
            } finally {
                // The finally block runs on success, failure and cancellation alike, so the id
                // never stays marked as in flight.
                resolvingMediaPreviewIds -= imageId
                refreshMediaUiState()
            }
        }
    }

    private fun refreshMediaUiState() {
        _uiState.update {
            it.copy(
                media = currentMedia.map { media ->
                    val previewUrl = mediaPreviewUrls[media.imageId]
                    val error = mediaPreviewErrors[media.imageId]
                    media.copy(
                        displayUrl = previewUrl,
                        isLoading = previewUrl == null && error == null,
                        errorMessage = error,
                    )
                },
            )
        }
    }

    fun retryMediaPreview(imageId: String) {
        // Ids that are not in the current media list are ignored.
        if (currentMedia.none { it.imageId == imageId }) return
        // Only the error is removed; if a URL were cached, resolveMediaPreview would return
        // immediately.
        mediaPreviewErrors -= imageId
        resolveMediaPreview(imageId)
    }

    private fun resolvePdfDelivery(assetId: String) {
        if (assetId.isBlank() || assetId in pdfDeliveries || assetId in pdfDeliveryErrors || assetId in resolvingPdfAssetIds) {
            return
        }
        resolvingPdfAssetIds += assetId
        // Clears any earlier PDF error or delivery while the request runs.
        _uiState.update { it.copy(isPdfLoading = true, pdfErrorMessage = null, pdfDelivery = null) }
        viewModelScope.launch {
            try {
                val delivery = repository.getReferenceAssetDelivery(serviceId, assetId, source)
                // A failed require throws IllegalArgumentException, which the catch below turns
                // into pdfErrorMessage.
                require(delivery.assetId == assetId) { "PDF 资源 ID 不匹配" }
                require(delivery.url.isNotBlank()) { "PDF 下载地址不可用" }
                pdfDeliveries[assetId] = delivery
                pdfDeliveryErrors -= assetId
                // Content may have changed while the request was pending, so the result is always
                // cached but published only if the asset is still the current one.
                if (currentPdfAssetId() == assetId) {
                    _uiState.update {
                        it.copy(
                            pdfDelivery = delivery,
                            isPdfLoading = false,
                            pdfErrorMessage = null,
                        )
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                val message = error.message ?: "PDF 访问地址获取失败"
                pdfDeliveryErrors[assetId] = message
                if (currentPdfAssetId() == assetId) {
                    _uiState.update {
                        it.copy(
                            pdfDelivery = null,
                            isPdfLoading = false,
                            pdfErrorMessage = message,
                        )
                    }
                }
            } finally {
                resolvingPdfAssetIds -= assetId
            }
        }
    }

    fun retryPdfDelivery(assetId: String) {
        // Retry applies only to the asset the current content refers to.
        if (currentPdfAssetId() != assetId) return
        pdfDeliveries.remove(assetId)
        pdfDeliveryErrors.remove(assetId)
        resolvePdfDelivery(assetId)
    }

    private fun currentPdfAssetId(): String? {
        if (targetType != EntityServiceReferenceType.FILE_ASSET) return null
        // The id is read from the content in UI state, so it is null from the observeContent reset
        // until the next applyResponse.
        return _uiState.value.content?.stringValue("id")?.takeIf(String::isNotBlank)
    }

    override fun onCleared() {
        observeJob?.cancel()
        super.onCleared()
    }
}
