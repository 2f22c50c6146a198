/*
 * Gives content nodes a required string id and a nullable sourceId.
 */
package top.role.android.core.model.content

interface MobileNodeIdentity {
    val id: String
    val sourceId: String?
}
