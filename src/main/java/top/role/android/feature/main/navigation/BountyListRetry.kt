/*
 * Binds BountyListViewModel.retry to one view model as a () -> Unit value.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.bounty.BountyListViewModel

internal class BountyListRetry(
    receiver: BountyListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    BountyListViewModel::class.java,
    "retry",
    "retry()V",
    0,
),
    () -> Unit {
    /**
     * The cast holds because the receiver is the constructor's view model.
     */
    override fun invoke() {
        (receiver as BountyListViewModel).retry()
    }
}
