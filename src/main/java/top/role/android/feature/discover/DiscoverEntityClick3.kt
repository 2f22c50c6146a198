/*
 * Zero-argument click handler that forwards its stored space card to onEntityClick on every call.
 */
package top.role.android.feature.discover

import top.role.android.core.model.space.MobileSpaceCard

private class DiscoverEntityClick3(
    private val onEntityClick: (MobileSpaceCard) -> Unit,
    private val item: MobileSpaceCard,
) : () -> Unit {
    override fun invoke() {
        onEntityClick(item)
    }
}
