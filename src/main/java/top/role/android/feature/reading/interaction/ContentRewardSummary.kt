/*
 * The reward totals of an interaction state. No caller reads a field of it, so it names none.
 */
package top.role.android.feature.reading.interaction

import kotlinx.serialization.Serializable

@Serializable
class ContentRewardSummary
