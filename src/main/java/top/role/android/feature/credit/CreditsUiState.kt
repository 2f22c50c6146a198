/*
 * Holds one read-only snapshot of the credits screen, covering the offered packs, the custom
 * option and its typed amount, recent purchases, and the flags and messages for purchase progress.
 */
package top.role.android.feature.credit

import top.role.android.core.model.account.MobileCreditPurchaseOption
import top.role.android.core.model.account.MobileCustomCreditPurchaseOption
import top.role.android.core.model.account.MobileRecentCreditPurchase

/**
 * With no arguments, both loading and recentLoading are true and the lists are empty, so both
 * sections start out in the loading state.
 */
data class CreditsUiState(
    val loading: Boolean = true,
    val packs: List<MobileCreditPurchaseOption> = emptyList(),
    val custom: MobileCustomCreditPurchaseOption? = null,
    val customAmountText: String = "",
    val recentPurchases: List<MobileRecentCreditPurchase> = emptyList(),
    val recentLoading: Boolean = true,
    val purchasingPackKey: String? = null,
    val paying: Boolean = false,
    val confirming: Boolean = false,
    val paymentSuccess: Boolean = false,
    val purchaseErrorMessage: String? = null,
    val errorMessage: String? = null,
)
