/*
 * Maps raw inputs to the values the service screen shows. A mode string becomes one of the two
 * supported modes. Error codes from list loading, submission and item actions become user-facing
 * messages.
 */
package top.role.android.feature.entity.service

/**
 * Only the exact string "managed" is kept. Null, "Managed" or any other value falls back to
 * "mine", which is also the UI state's default mode.
 */
internal fun normalizeMode(mode: String?): String {
    return if (mode == "managed") "managed" else "mine"
}

/**
 * An unknown code is appended after a full-width colon, so "X" gives the base message followed by
 * "：X". A null code gives the base message alone.
 */
internal fun serviceErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_NOT_FOUND" -> "未找到空间"
        "SPACE_NOT_ACTIVE" -> "空间未激活"
        "SPACE_MEMBERSHIP_NOT_ENABLED" -> "该空间暂未开启会员服务"
        "SPACE_MEMBERSHIP_EXPIRED" -> "空间会员已过期"
        "SPACE_MEMBER_REQUIRED" -> "需要空间会员资格"
        else -> "无法加载服务请求${code?.let { "：$it" }.orEmpty()}"
    }
}

/**
 * Besides the space errors, this maps the required-field codes. Unknown or null codes follow the
 * same colon-suffix fallback.
 */
internal fun serviceSubmitErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_NOT_FOUND" -> "空间不存在"
        "SPACE_NOT_ACTIVE" -> "空间尚未激活"
        "SPACE_MEMBER_REQUIRED" -> "需要加入空间会员后才能发起请求"
        "SPACE_MEMBERSHIP_NOT_ENABLED" -> "该空间尚未开启会员服务"
        "SPACE_MEMBERSHIP_EXPIRED" -> "你的空间会员已过期"
        "TITLE_REQUIRED" -> "请填写标题"
        "CONTEXT_SUMMARY_REQUIRED" -> "请填写背景说明"
        "CORE_QUESTION_REQUIRED" -> "请填写核心问题"
        "EXPECTED_HELP_REQUIRED" -> "请填写期望帮助"
        else -> "提交失败${code?.let { "：$it" }.orEmpty()}"
    }
}

/**
 * Covers status-conflict and content-reference codes. Anything else falls back to the generic
 * failure message, with the code appended when it is not null.
 */
internal fun serviceActionErrorMessage(code: String?): String {
    return when (code) {
        "SPACE_SERVICE_ALREADY_ACCEPTED" -> "请求已经受理"
        "SPACE_SERVICE_ALREADY_DECLINED" -> "请求已经拒绝"
        "SPACE_SERVICE_ALREADY_FINISHED" -> "请求已经结束"
        "SPACE_SERVICE_ALREADY_CLOSED" -> "请求已经关闭"
        "SPACE_SERVICE_DECLINED_CANNOT_CLOSE" -> "已拒绝的请求不能关闭"
        "SPACE_SERVICE_STATUS_NOT_EDITABLE" -> "当前状态不可修改"
        "CONTENT_RESULT_TITLE_REQUIRED" -> "用于正式回复的 Note 必须有标题"
        "CONTENT_REF_INVALID" -> "内容引用无效"
        "CONTENT_REF_UNAVAILABLE" -> "所选内容已不可用，请重新选择"
        else -> "操作失败${code?.let { "：$it" }.orEmpty()}"
    }
}
