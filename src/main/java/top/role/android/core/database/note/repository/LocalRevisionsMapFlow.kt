/*
 * A flow of note-id-to-revision maps, built by wrapping an upstream flow of local note lists.
 */
package top.role.android.core.database.note.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.database.note.entity.LocalNoteEntity

class LocalRevisionsMapFlow(private val flow: Flow<List<LocalNoteEntity>>) : Flow<Map<String, Long>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        // Each collect call collects the upstream flow once, and every list it emits is mapped by
        // LocalRevisionsMapCollector before reaching the caller's collector.
        flow.collect(LocalRevisionsMapCollector(collector))
    }
}
