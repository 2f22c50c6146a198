/*
 * Decoded slide detail: the viewer, the slide summary and its pages, with pages left empty when
 * that field is absent.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideDetailResponse(
    val viewer: MobileSlideViewer,
    val slide: MobileSlideSummary,
    val pages: List<MobileSlidePage> = emptyList(),
)
