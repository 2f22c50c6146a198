/*
 * Holds what the slide detail screen shows as one immutable snapshot; paging, permission and
 * question-order values are worked out from the loaded detail and the stored page index, not kept
 * as separate fields.
 */
package top.role.android.feature.slide

import top.role.android.core.model.slide.MobileSlideDetailResponse
import top.role.android.core.model.slide.MobileSlidePage
import top.role.android.core.model.slide.MobileSlideQuestionItem

data class SlideDetailUiState(
    val isLoading: Boolean = true,
    val detail: MobileSlideDetailResponse? = null,
    val currentPageIndex: Int = 0,
    val isUnavailable: Boolean = false,
    val errorMessage: String? = null,
    val questionsLoading: Boolean = false,
    val questions: List<MobileSlideQuestionItem> = emptyList(),
    val questionsError: String? = null,
    val submittingQuestion: Boolean = false,
    val questionSubmitError: String? = null,
    val questionActionId: String? = null,
    val questionActionError: String? = null,
) {
    val pages: List<MobileSlidePage> get() = detail?.pages.orEmpty()

    /**
     * Null when no detail is loaded or the index is past the end, e.g. index 3 with three pages.
     */
    val currentPage: MobileSlidePage? get() = pages.getOrNull(currentPageIndex)

    val pageCount: Int get() = pages.size

    val hasPreviousPage: Boolean get() = currentPageIndex > 0 && pages.isNotEmpty()

    /**
     * With no pages lastIndex is -1, so this is false; with three pages it is true only at indices
     * 0 and 1.
     */
    val hasNextPage: Boolean get() = currentPageIndex >= 0 && currentPageIndex < pages.lastIndex

    val isAuthed: Boolean get() = detail?.viewer?.isAuthed == true

    val canAsk: Boolean get() = detail?.viewer?.canAsk == true

    val isOwner: Boolean get() = detail?.viewer?.canEdit == true

    // Open questions first, then oldest first.
    val presenterQuestions: List<MobileSlideQuestionItem>
        get() = questions.sortedWith(
            compareBy<MobileSlideQuestionItem> { if (it.status == "open") 0 else 1 }
                .thenBy { it.createdAt },
        )
}
