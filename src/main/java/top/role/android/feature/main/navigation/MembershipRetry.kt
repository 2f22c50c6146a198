/*
 * Adapts a MembershipViewModel into a no-argument callback that calls retry on every invocation.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.membership.MembershipViewModel

private class MembershipRetry(
    private val viewModel: MembershipViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
