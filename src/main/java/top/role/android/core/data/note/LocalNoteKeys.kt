/*
 * Builds colon-separated string keys prefixed by the owner's user id, separating note ids, day
 * keys and new entries.
 */
package top.role.android.core.data.note

import java.util.UUID

object LocalNoteKeys {
    fun existing(
        ownerUserId: String,
        noteId: String,
    ): String {
        return "user:$ownerUserId:note:$noteId"
    }

    fun day(
        ownerUserId: String,
        dayKey: String,
    ): String {
        return "user:$ownerUserId:day:$dayKey"
    }

    fun new(ownerUserId: String): String {
        // A random UUID gives a different key on every call.
        return "user:$ownerUserId:new:${UUID.randomUUID()}"
    }
}
