/*
 * Passes each custom-amount text edit unchanged to CreditsViewModel as a (String) -> Unit
 * callback.
 */
package top.role.android.feature.credit

internal class UpdateCustomAmountAction(
    private val viewModel: CreditsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateCustomAmount(value)
    }
}
