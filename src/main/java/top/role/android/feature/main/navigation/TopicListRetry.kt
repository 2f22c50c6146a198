/*
 * Callable retry action that forwards a single retry call to the topic list view model.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.discover.topic.TopicListViewModel

/**
 * 话题错误重试动作向视图模型转发重试请求。
 */
internal class TopicListRetry(
    private val receiver: TopicListViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.retry()
    }
}
