/*
 * A serializable error payload; every field has a default, so absent fields decode as false or
 * null.
 */
package top.role.android.core.model.payment

import kotlinx.serialization.Serializable

@Serializable
data class AppPayError(
    val ok: Boolean = false,
    val code: String? = null,
    val message: String? = null,
)
