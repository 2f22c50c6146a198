/*
 * Binds BountyListViewModel.loadMore to one instance as a no-argument callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.bounty.BountyListViewModel

/**
 * Arity 0 and the descriptor "loadMore()V" name a method that takes nothing and returns void.
 */
internal class BountyListLoadMore(
    receiver: BountyListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    BountyListViewModel::class.java,
    "loadMore",
    "loadMore()V",
    0,
),
    () -> Unit {
    override fun invoke() {
        (receiver as BountyListViewModel).loadMore()
    }
}
