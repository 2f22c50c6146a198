/*
 * Models a serialized reply to creating a market purchase, with optional purchase, WeChat app
 * payment, code and message fields.
 */
package top.role.android.core.model.market

import kotlinx.serialization.Serializable
import top.role.android.core.model.payment.WechatAppPayParams

/**
 * Every field has a default, so a reply missing keys still decodes, with ok false and the rest
 * null.
 */
@Serializable
data class CreateMarketPurchaseResponse(
    val ok: Boolean = false,
    val purchase: MarketPurchaseCreated? = null,
    val payment: WechatAppPayParams? = null,
    val code: String? = null,
    val message: String? = null,
)
