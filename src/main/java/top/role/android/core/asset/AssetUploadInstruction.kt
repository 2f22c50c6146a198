/*
 * Serializable upload instruction holding mode, HTTP method, target URL, request headers and
 * expiry in seconds.
 */
package top.role.android.core.asset

import kotlinx.serialization.Serializable

@Serializable
data class AssetUploadInstruction(
    val mode: String,
    val method: String,
    val uploadUrl: String,
    val headers: Map<String, String>,
    val expiresSec: Double,
)
