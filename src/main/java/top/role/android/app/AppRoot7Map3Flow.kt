/*
 * Maps a Long flow to a Boolean flow lazily: nothing runs until collect, which subscribes upstream
 * through AppRoot7Map3Collector.
 */
package top.role.android.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把上游的 Long 流映射为 Boolean 流(每个值都映射为 true)。
 */
class AppRoot7Map3Flow(
    private val thisUnsafeTransform: Flow<Long>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        thisUnsafeTransform.collect(AppRoot7Map3Collector(collector))
    }
}
