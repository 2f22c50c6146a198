/*
 * Serializable outcome of a note push; each constant is read from and written as the snake_case
 * string in its SerialName.
 */
package top.role.android.core.data.note.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RemoteNotePushOutcome {
    @SerialName("created")
    Created,

    @SerialName("updated")
    Updated,

    @SerialName("replayed")
    Replayed,

    @SerialName("identity_resolved")
    IdentityResolved,
}
