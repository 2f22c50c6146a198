/*
 * Carries the access token the auth provider hands to Convex.
 */
package top.role.android.core.convex

data class BridgeJwtAuthResult(
    val idToken: String,
)
