/*
 * Serializable account summary of a success flag, a balance and a nested profile, each field
 * optional when decoding.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

@Serializable
data class MobileAccountHome(
    val ok: Boolean = false,
    val balance: Double = 0.0,
    val accountProfile: MobileAccountProfile = MobileAccountProfile(),
)
