/*
 * Callable retry action for the content list view model; invoking it refreshes the list.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.model.content.MobileContentType
import top.role.android.feature.discover.content.ContentListViewModel

/**
 * 内容错误重试动作向视图模型转发重试请求。
 */
internal class ContentListRetry(
    private val receiver: ContentListViewModel,
) : () -> Unit {
    override fun invoke() {
        // Calls refresh once for every MobileContentType entry, in declaration order.
        MobileContentType.entries.forEach(receiver::refresh)
    }
}
