/*
 * Filters at the collector level, so downstream only ever sees lists with at least one element.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

// **********************************************************************
// 只把非空列表转发给下游。
// **********************************************************************
internal class NonEmptyListCollector<T>(
    private val downstream: FlowCollector<List<T>>
) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        // An empty list is dropped without any value or signal reaching downstream.
        if (value.isNotEmpty()) downstream.emit(value)
    }
}
