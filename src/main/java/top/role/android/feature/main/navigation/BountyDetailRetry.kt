/*
 * Binds BountyDetailViewModel.retry to one view model as a plain () -> Unit value.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal class BountyDetailRetry(
    receiver: BountyDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    BountyDetailViewModel::class.java,
    "retry",
    "retry()V",
    0,
),
    () -> Unit {
    /**
     * Casts the bound receiver back and calls retry on it.
     */
    override fun invoke() {
        (receiver as BountyDetailViewModel).retry()
    }
}
