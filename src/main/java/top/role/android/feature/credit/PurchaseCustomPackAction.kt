/*
 * Exposes CreditsViewModel.purchaseCustomPack as a no-argument () -> Unit callback.
 */
package top.role.android.feature.credit

internal class PurchaseCustomPackAction(
    private val viewModel: CreditsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.purchaseCustomPack()
    }
}
