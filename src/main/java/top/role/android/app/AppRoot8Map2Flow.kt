/*
 * Maps a Long flow to a Unit signal flow by collecting upstream through AppRoot8Map2Collector,
 * once per downstream collect.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把上游的 Long 流映射为 Unit 信号流。
 */
class AppRoot8Map2Flow(
    private val thisUnsafeTransform: Flow<Long>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        thisUnsafeTransform.collect(AppRoot8Map2Collector(collector))
    }
}
