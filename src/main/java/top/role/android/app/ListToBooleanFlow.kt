/*
 * Works as a cold adapter that routes each source emission through ListToBooleanCollector, so
 * downstream gets one false per list.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把 (localImageId, uploadState, updatedAt) 三元组列表折叠为单个 Boolean trigger。
 */
private class ListToBooleanFlow(
    private val source: Flow<List<Triple<String, String, Long>>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collection finishes when the source completes, and the source's exceptions reach the
        // caller.
        source.collect(ListToBooleanCollector(collector))
    }
}
