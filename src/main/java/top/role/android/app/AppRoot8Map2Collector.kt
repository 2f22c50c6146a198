/*
 * Drops each upstream Long and emits Unit instead, so only the arrival of a value matters.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

/**
 * 忽略上游的 Long 值,只向下游发出 Unit 信号。
 */
class AppRoot8Map2Collector(
    private val thisUnsafeFlow: FlowCollector<Unit>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        thisUnsafeFlow.emit(Unit)
    }
}
