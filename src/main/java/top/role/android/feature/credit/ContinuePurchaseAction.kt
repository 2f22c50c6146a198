/*
 * Exposes CreditsViewModel.continuePurchase as a (MobileRecentCreditPurchase) -> Unit callback
 * that hands the given recent purchase straight to the view model.
 */
package top.role.android.feature.credit

import top.role.android.core.model.account.MobileRecentCreditPurchase

internal class ContinuePurchaseAction(
    private val viewModel: CreditsViewModel,
) : (MobileRecentCreditPurchase) -> Unit {
    override fun invoke(purchase: MobileRecentCreditPurchase) {
        viewModel.continuePurchase(purchase)
    }
}
