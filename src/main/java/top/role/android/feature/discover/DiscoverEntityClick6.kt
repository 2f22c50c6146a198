/*
 * Zero-argument click handler; each call passes the same stored space card to onEntityClick.
 */
package top.role.android.feature.discover

import top.role.android.core.model.space.MobileSpaceCard

private class DiscoverEntityClick6(
    private val onEntityClick: (MobileSpaceCard) -> Unit,
    private val item: MobileSpaceCard,
) : () -> Unit {
    override fun invoke() {
        onEntityClick(item)
    }
}
