/*
 * Zero-argument click handler that hands its fixed space card to onEntityClick whenever invoked.
 */
package top.role.android.feature.discover

import top.role.android.core.model.space.MobileSpaceCard

private class DiscoverEntityClick9(
    private val onEntityClick: (MobileSpaceCard) -> Unit,
    private val item: MobileSpaceCard,
) : () -> Unit {
    override fun invoke() {
        onEntityClick(item)
    }
}
