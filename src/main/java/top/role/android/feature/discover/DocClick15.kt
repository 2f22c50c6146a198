/*
 * Zero-argument click handler that forwards its stored content card to onDocClick on every call.
 */
package top.role.android.feature.discover

import top.role.android.core.model.content.MobileContentCard

private class DocClick15(
    private val onDocClick: (MobileContentCard) -> Unit,
    private val item: MobileContentCard,
) : () -> Unit {
    override fun invoke() {
        onDocClick(item)
    }
}
