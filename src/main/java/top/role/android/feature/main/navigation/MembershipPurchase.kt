/*
 * Adapts a MembershipViewModel into a no-argument callback that calls purchase each time it is
 * invoked.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.membership.MembershipViewModel

private class MembershipPurchase(
    private val viewModel: MembershipViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.purchase()
    }
}
