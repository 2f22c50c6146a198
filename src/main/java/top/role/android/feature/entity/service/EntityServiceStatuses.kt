/*
 * Maps service-request status strings to display labels and decides which actions each status
 * allows. Withdraw, review and accept need an open or in-review status. Decline and close are
 * refused only once the request is declined or closed.
 */
package top.role.android.feature.entity.service

object EntityServiceStatuses {
    const val ACCEPTED = "accepted"
    const val CLOSED = "closed"
    const val DECLINED = "declined"
    const val IN_REVIEW = "in_review"
    const val OPEN = "open"

    /**
     * An unrecognised status falls back to its own string.
     */
    fun label(value: String): String = when (value) {
        ACCEPTED -> "已受理"
        CLOSED -> "已关闭"
        DECLINED -> "已拒绝"
        IN_REVIEW -> "处理中"
        OPEN -> "待处理"
        else -> value
    }

    fun canWithdraw(value: String): Boolean = value == OPEN || value == IN_REVIEW

    fun canReview(value: String): Boolean = value == OPEN || value == IN_REVIEW

    fun canAccept(value: String): Boolean = value == OPEN || value == IN_REVIEW

    /**
     * Unlike the checks above, this one allows an accepted or unknown status.
     */
    fun canDecline(value: String): Boolean = value != DECLINED && value != CLOSED

    fun canClose(value: String): Boolean = value != DECLINED && value != CLOSED
}
