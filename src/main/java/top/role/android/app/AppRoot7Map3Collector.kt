/*
 * Wraps a Boolean collector so it can take Long values, passing each one on as true.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

/**
 * 将上游的每个值映射为 true 并向下游发出。
 */
class AppRoot7Map3Collector(
    private val thisUnsafeFlow: FlowCollector<Boolean>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        thisUnsafeFlow.emit(true)
    }
}
