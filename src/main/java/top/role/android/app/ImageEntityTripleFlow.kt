/*
 * Works as a cold adapter: collecting it collects the source once and converts each entity list
 * through ImageEntityTripleCollector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.database.note.entity.LocalNoteImageEntity

/**
 * 把 Flow<List<LocalNoteImageEntity>> 投影为 Flow<List<Triple<id, state, ts>>>。
 */
private class ImageEntityTripleFlow(
    private val source: Flow<List<LocalNoteImageEntity>>
) : Flow<List<Triple<String, String, Long>>> {
    override suspend fun collect(collector: FlowCollector<List<Triple<String, String, Long>>>) {
        // There is no buffering or deduplication, so each source emission produces exactly one
        // downstream emission.
        source.collect(ImageEntityTripleCollector(collector))
    }
}
