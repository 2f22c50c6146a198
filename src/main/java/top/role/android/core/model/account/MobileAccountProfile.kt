/*
 * Serializable account profile holding contact details and password fields, each optional when
 * decoding.
 */
package top.role.android.core.model.account

import kotlinx.serialization.Serializable

/**
 * Defaults on every field let MobileAccountHome build its default profile with no arguments.
 */
@Serializable
data class MobileAccountProfile(
    val name: String = "",
    val avatarUrl: String = "",
    val phone: String = "",
    val email: String = "",
    val hasPassword: Boolean = false,
    val passwordTip: String = "",
)
