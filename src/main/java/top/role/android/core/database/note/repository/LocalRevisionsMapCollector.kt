/*
 * Turns each emitted list of local notes into a map from note id to local revision and forwards it
 * downstream.
 */
package top.role.android.core.database.note.repository

import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.database.note.entity.LocalNoteEntity

class LocalRevisionsMapCollector(private val collector: FlowCollector<Map<String, Long>>) : FlowCollector<List<LocalNoteEntity>> {

    override suspend fun emit(value: List<LocalNoteEntity>) {
        // An empty list emits an empty map; if two entities share a localNoteId, the later one in
        // the list wins.
        collector.emit(value.associate { entity -> entity.localNoteId to entity.localRevision })
    }
}
