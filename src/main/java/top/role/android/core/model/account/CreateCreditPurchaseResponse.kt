/*
 * Serializable reply to a credit purchase, carrying purchase details, WeChat app pay parameters, a
 * code and a message; absent keys default to false or null.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable
import top.role.android.core.model.payment.WechatAppPayParams

@Serializable
data class CreateCreditPurchaseResponse(
    val ok: Boolean = false,
    val purchase: CreditPurchaseCreated? = null,
    val payment: WechatAppPayParams? = null,
    val code: String? = null,
    val message: String? = null
)
