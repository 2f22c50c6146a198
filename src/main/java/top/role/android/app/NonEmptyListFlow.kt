/*
 * Wraps a cold source flow so that each collect call starts a fresh collection of the source
 * through a NonEmptyListCollector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 仅在列表非空时透出。
 */
private class NonEmptyListFlow(
    private val source: Flow<List<Triple<String, String, Long>>>
) : Flow<List<Triple<String, String, Long>>> {
    override suspend fun collect(collector: FlowCollector<List<Triple<String, String, Long>>>) {
        // For source emissions [], [a], [] the collector receives only [a].
        source.collect(NonEmptyListCollector(collector))
    }
}
