/*
 * Adapts a MembershipViewModel into a (String) -> Unit callback that passes the plan id straight
 * to selectPlan.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.membership.MembershipViewModel

private class MembershipSelectPlan(
    private val viewModel: MembershipViewModel,
) : (String) -> Unit {
    override fun invoke(planId: String) {
        viewModel.selectPlan(planId)
    }
}
