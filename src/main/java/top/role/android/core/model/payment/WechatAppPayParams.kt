package top.role.android.core.model.payment

import kotlinx.serialization.Serializable

/**
 * The WeChat Pay parameters a create-order reply carries; WechatPayLauncher copies them into the
 * SDK's PayReq. Absent keys decode as blank, which the launcher refuses before calling the SDK.
 */
@Serializable
data class WechatAppPayParams(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val sign: String = "",
)
