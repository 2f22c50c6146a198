/*
 * Adapts a Map flow to a Unit flow; each collect starts a fresh upstream collection wrapped in
 * AppRoot8Map1Collector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把上游的 Map 流映射为 Unit 信号流。
 */
class AppRoot8Map1Flow(
    private val thisUnsafeTransform: Flow<Map<String, Int>>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        thisUnsafeTransform.collect(AppRoot8Map1Collector(collector))
    }
}
