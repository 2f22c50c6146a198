/*
 * Maps each list of image entities to a list of triples of the same size and order, then forwards
 * it to the downstream collector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.database.note.entity.LocalNoteImageEntity

// **********************************************************************
// 把图片实体列表投影为 (localImageId, uploadState, updatedAt) 三元组列表。
// **********************************************************************
internal class ImageEntityTripleCollector(
    private val downstream: FlowCollector<List<Triple<String, String, Long>>>
) : FlowCollector<List<LocalNoteImageEntity>> {
    override suspend fun emit(value: List<LocalNoteImageEntity>) {
        // Every list is forwarded, including empty ones: an empty entity list becomes an empty
        // triple list, and two entities yield two triples in the same order.
        downstream.emit(value.map { entity ->
            Triple(entity.localImageId, entity.uploadState, entity.updatedAt)
        })
    }
}
