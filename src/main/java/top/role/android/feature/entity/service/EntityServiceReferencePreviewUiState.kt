/*
 * State of the reference preview: main content loading with its JSON body, media and error, plus a
 * separate PDF delivery track.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.json.JsonObject

internal data class EntityServiceReferencePreviewUiState(
    val isLoading: Boolean = true,
    val content: JsonObject? = null,
    val media: List<EntityServiceReferenceMediaUi> = emptyList(),
    val errorMessage: String? = null,
    val isPdfLoading: Boolean = false,
    val pdfDelivery: AssetDeliveryResult? = null,
    val pdfErrorMessage: String? = null,
)
