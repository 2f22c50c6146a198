/*
 * Zero-argument click handler that forwards its stored topic card to onTopicClick on every call.
 */
package top.role.android.feature.discover

import top.role.android.core.model.topic.MobileTopicCard

private class TopicClick12(
    private val onTopicClick: (MobileTopicCard) -> Unit,
    private val item: MobileTopicCard,
) : () -> Unit {
    override fun invoke() {
        onTopicClick(item)
    }
}
