/*
 * Turns each upstream Map into a bare Unit signal, so any map, even an empty one, counts the same.
 */
package top.role.android.app

import kotlinx.coroutines.flow.FlowCollector

/**
 * 忽略上游的 Map 内容,只向下游发出 Unit 信号。
 */
class AppRoot8Map1Collector(
    private val thisUnsafeFlow: FlowCollector<Unit>,
) : FlowCollector<Map<String, Int>> {
    override suspend fun emit(value: Map<String, Int>) {
        thisUnsafeFlow.emit(Unit)
    }
}
