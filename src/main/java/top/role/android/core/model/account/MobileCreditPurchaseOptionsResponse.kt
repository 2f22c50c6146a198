package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing ok, packs or custom still decodes.
 */
@Serializable
data class MobileCreditPurchaseOptionsResponse(
    val ok: Boolean = false,
    val packs: List<MobileCreditPurchaseOption> = emptyList(),
    val custom: MobileCustomCreditPurchaseOption? = null,
)
