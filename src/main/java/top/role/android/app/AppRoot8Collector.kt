/*
 * Bridges a signal flow to a sync: every Unit received makes one executeSync call with the
 * session, room, owner and container captured at construction.
 */
package top.role.android.app

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * 每收到一次信号就执行一次同步。
 */
internal class AppRoot8Collector(
    private val sessionViewModel: AppSessionViewModel,
    private val resolvedLocalRoomId: String,
    private val ownerUserId: String,
    private val appContainer: AppContainer,
    private val currentIsOnlineDelegate: State<Boolean>,
) : FlowCollector<Unit> {
    /**
     * Emit returns only after executeSync returns, and the online State is passed itself rather
     * than its value, so the flag is read at call time.
     */
    override suspend fun emit(value: Unit) {
        executeSync(
            sessionViewModel,
            resolvedLocalRoomId,
            ownerUserId,
            appContainer,
            currentIsOnlineDelegate
        )
    }
}
