/*
 * Turns an error code, such as a failure message from the launcher, into Chinese text for the
 * user. Known codes get fixed wording, and any other input falls back to a generic hint.
 */
package top.role.android.core.payment

/**
 * The subject is trimmed, so " WECHAT_NOT_INSTALLED " still matches, and null goes to else.
 */
fun wechatPayDisplayMessage(message: String?): String = when (message?.trim()) {
    "APP_SESSION_INVALID", "APP_SESSION_EXPIRED", "APP_SESSION_NOT_FOUND", "APP_SESSION_REVOKED",
    "APP_NOT_AUTHENTICATED", "UNAUTHENTICATED" -> "登录状态已失效，请重新登录。"
    "CREATE_CREDIT_PURCHASE_FAILED", "CREATE_APP_PAY_ORDER_FAILED" -> "暂时无法创建支付订单，请稍后再试。"
    "CONTINUE_CREDIT_PURCHASE_FAILED" -> "暂时无法继续支付，请稍后再试。"
    "WECHAT_NOT_INSTALLED" -> "请先安装微信，再进行支付。"
    "WECHAT_APP_ID_MISSING", "WECHAT_PARTNER_ID_MISSING", "WECHAT_PREPAY_ID_MISSING" -> "暂时无法获取微信支付信息，请稍后再试。"
    "WECHAT_PAY_LAUNCH_FAILED", "WECHAT_PAY_REQUEST_REJECTED" -> "无法唤起微信支付，请稍后再试。"
    "PAYMENT_CHANNEL_MISMATCH" -> "该订单不支持当前支付方式。"
    "WECHAT_PAY_FAILED" -> "微信支付未完成，请稍后查看订单状态。"
    "CREDIT_PAYMENT_CONFIRMING" -> "支付结果正在确认，请稍后查看购买记录。"
    "CREDIT_PAYMENT_NOT_SETTLED" -> "暂时无法确认充值结果，请查看购买记录。"
    "BILLING_INTENT_EXPIRED" -> "该订单已过期，请重新购买。"
    else -> {
        // A null message becomes empty, has no CJK characters, and so gets the generic text.
        val value = message.orEmpty().trim()
        // Messages that already contain CJK characters are shown as they are.
        if (value.any { it in '\u4e00'..'\u9fff' }) value else "暂时无法完成操作，请稍后查看购买记录或重试。"
    }
}
