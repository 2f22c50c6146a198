/*
 * Exposes CreditsViewModel.purchaseFixedPack as a (MobileCreditPurchaseOption) -> Unit callback,
 * handing the chosen option straight to the view model.
 */
package top.role.android.feature.credit

import top.role.android.core.model.account.MobileCreditPurchaseOption

internal class PurchaseFixedPackAction(
    private val viewModel: CreditsViewModel,
) : (MobileCreditPurchaseOption) -> Unit {
    override fun invoke(option: MobileCreditPurchaseOption) {
        viewModel.purchaseFixedPack(option)
    }
}
