/*
 * Binds BountyDetailViewModel.take to one instance as a () -> Unit callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal class BountyDetailTake(
    receiver: BountyDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    BountyDetailViewModel::class.java,
    "take",
    "take()V",
    0,
),
    () -> Unit {
    /**
     * Each call forwards to take on the bound instance.
     */
    override fun invoke() {
        (receiver as BountyDetailViewModel).take()
    }
}
