/*
 * Models the reply to creating a membership purchase, pairing the created purchase with its WeChat
 * app payment parameters.
 */
package top.role.android.core.model.membership

import kotlinx.serialization.Serializable
import top.role.android.core.model.payment.WechatAppPayParams

/**
 * Defaults let absent JSON keys decode, leaving ok false and every other field null.
 */
@Serializable
data class CreateMembershipPurchaseResponse(
    val ok: Boolean = false,
    val purchase: MembershipPurchaseCreated? = null,
    val payment: WechatAppPayParams? = null,
    val code: String? = null,
    val message: String? = null
)
