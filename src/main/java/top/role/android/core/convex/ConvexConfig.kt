/*
 * Holds the Convex deployment address as a compile-time constant.
 */
package top.role.android.core.convex

object ConvexConfig {
    const val DEPLOYMENT_URL = "https://data.example"
}
