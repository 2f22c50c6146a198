/*
 * Outcomes a content reward action can report: one success and three kinds of failure.
 */
package top.role.android.feature.reading.reward

enum class ContentRewardActionResult {
    SUCCESS,
    INSUFFICIENT_CREDITS,
    UNAVAILABLE,
    FAILED,
}
