/*
 * Adapts executeImageTasks to the FlowCollector interface. The constructor captures the room id,
 * service, container, session, owner id and online state once, and each emitted Boolean runs one
 * task pass with that context. Its input type matches what ListToBooleanFlow produces.
 */
package top.role.android.app

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.data.note.NoteImageService

// **********************************************************************
// 每收到一个 Boolean 触发，就执行一次 executeImageTasks。
// **********************************************************************
private class ImageTaskCollector(
    private val resolvedLocalRoomId: String,
    private val imageService: NoteImageService,
    private val appContainer: AppContainer,
    private val sessionViewModel: AppSessionViewModel,
    private val ownerUserId: String,
    private val currentIsOnline: State<Boolean>
) : FlowCollector<Boolean> {
    /**
     * Emissions are handled one at a time, so the upstream flow cannot emit its next value until
     * this call returns.
     */
    override suspend fun emit(value: Boolean) {
        // The emitted Boolean goes in as the last argument, and the online State object itself is
        // passed rather than its current value.
        executeImageTasks(
            resolvedLocalRoomId, imageService, appContainer, sessionViewModel,
            ownerUserId, currentIsOnline, value
        )
    }
}
