/*
 * Composable that shows a credit balance row and a purchase row whose clicks go to the caller's
 * callback. The balance is formatted by a local helper that drops a zero fraction and adds a C
 * suffix.
 */
package top.role.android.feature.account.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.runtime.Composable
import top.role.android.feature.components.PageSection
import top.role.android.feature.components.SectionDivider
import top.role.android.feature.components.SectionInfoRow
import top.role.android.feature.components.SectionNavigationRow

@Composable
fun AccountCreditsSection(
    balance: Double,
    onOpenCredits: () -> Unit
) {
    PageSection(title = "Credits") {
        SectionInfoRow(
            icon = Icons.Outlined.AccountBalanceWallet,
            label = "余额",
            value = formatCredits(balance)
        )
        SectionDivider()
        SectionNavigationRow(
            icon = Icons.Outlined.AccountBalanceWallet,
            title = "购买 Credits",
            onClick = onOpenCredits
        )
    }
}

private fun formatCredits(value: Double): String {
    // Whole values print without decimals, so 12.0 gives "12 C", while 12.5 falls through to
    // Double.toString and gives "12.5 C". NaN also takes the else branch and gives "NaN C".
    val amount = if (value % 1.0 == 0.0) {
        value.toLong().toString()
    } else {
        value.toString()
    }
    return "$amount C"
}
