/*
 * Holds one WeChat Pay SDK outcome: errCode and optional errStr.
 */
package top.role.android.core.payment

data class WechatPaySdkResult(
    val errCode: Int,
    val errStr: String? = null
)
