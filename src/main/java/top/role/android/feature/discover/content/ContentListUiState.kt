/*
 * Holds the paging state of four feeds, featured and latest for slides and for docs, and derives
 * the merged lists and the combined flags that the screen reads. Every derived property is a
 * getter, so lists and flags are recomputed from the page states on each access and never cached.
 */
package top.role.android.feature.discover.content

import top.role.android.core.model.content.MobileContentCard

data class ContentListUiState(
    val slideFeatured: ContentPageState = ContentPageState(),
    val slideLatest: ContentPageState = ContentPageState(),
    val docFeatured: ContentPageState = ContentPageState(),
    val docLatest: ContentPageState = ContentPageState(),
) {
    /**
     * Example: featured [a,b] and latest [b,c] give [a,b,c], and b comes from featured.
     */
    val slides: List<MobileContentCard> get() = mergeFeaturedAndLatest(slideFeatured.items, slideLatest.items)
    val docs: List<MobileContentCard> get() = mergeFeaturedAndLatest(docFeatured.items, docLatest.items)

    /**
     * A kind is done only when both of its feeds are done, while the loading flags below are true
     * when either feed is busy.
     */
    val slidesDone: Boolean get() = slideFeatured.isDone && slideLatest.isDone
    val docsDone: Boolean get() = docFeatured.isDone && docLatest.isDone
    val isLoadingSlides: Boolean get() = slideFeatured.isLoading || slideLatest.isLoading
    val isLoadingDocs: Boolean get() = docFeatured.isLoading || docLatest.isLoading
    val canLoadMoreDocs: Boolean get() = docFeatured.hasNextPage || docLatest.hasNextPage
    val canLoadMoreSlides: Boolean get() = slideFeatured.hasNextPage || slideLatest.hasNextPage
    val isLoadingMoreSlides: Boolean get() = slideFeatured.isLoadingMore || slideLatest.isLoadingMore
    val isLoadingMoreDocs: Boolean get() = docFeatured.isLoadingMore || docLatest.isLoadingMore
    val isLoading: Boolean get() = isLoadingSlides || isLoadingDocs

    /**
     * A kind's error is the first of its two feeds' errors; hasInitialError is true when any of the
     * four feeds failed.
     */
    val slideErrorMessage: String? get() = slideFeatured.errorMessage ?: slideLatest.errorMessage
    val docErrorMessage: String? get() = docFeatured.errorMessage ?: docLatest.errorMessage
    val hasInitialError: Boolean get() = slideErrorMessage != null || docErrorMessage != null

    companion object {
        // Featured cards come first; latest cards are appended unless their id is already present.
        private fun mergeFeaturedAndLatest(
            featured: List<MobileContentCard>,
            latest: List<MobileContentCard>,
        ): List<MobileContentCard> {
            // Returns early so that no map is allocated when both lists are empty.
            if (featured.isEmpty() && latest.isEmpty()) return emptyList()
            // Insertion order puts featured cards first; a repeated id within featured keeps its
            // first position but holds the later card.
            val merged = LinkedHashMap<String, MobileContentCard>()
            featured.forEach { merged[it.id] = it }
            latest.forEach { if (!merged.containsKey(it.id)) merged[it.id] = it }
            return merged.values.toList()
        }
    }
}
