/*
 * Keeps one numeric sync checkpoint per local owner id in a Preferences DataStore. Reads take the
 * current snapshot of the store. Saves merge with the stored value inside a single edit. Clearing
 * removes the key, so the next read returns null. Every method rejects a blank id before it
 * touches storage.
 */
package top.role.android.core.storage

import android.content.Context

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit

import kotlinx.coroutines.flow.first

class NoteSyncCheckpointStorage(private val context: Context) {
    /**
     * Returns null when nothing was saved for this id or after clearCheckpoint.
     */
    suspend fun getCheckpoint(localOwnerUserId: String): Double? {
        require(localOwnerUserId.isNotBlank()) { "LOCAL_OWNER_USER_ID_REQUIRED" }
        return context.noteSyncDataStore.data.first()[checkpointKey(localOwnerUserId)]
    }

    suspend fun saveCheckpoint(localOwnerUserId: String, checkpoint: Double) {
        require(localOwnerUserId.isNotBlank()) { "LOCAL_OWNER_USER_ID_REQUIRED" }
        require(checkpoint.isFinite() && checkpoint >= 0.0) { "NOTE_CHECKPOINT_INVALID" }
        val key = checkpointKey(localOwnerUserId)
        // The stored checkpoint only ever moves forward.
        context.noteSyncDataStore.edit { preferences ->
            val current = preferences[key] ?: 0.0
            // For example, stored 120.0 and saving 90.0 keeps 120.0, while an absent key counts as
            // 0.0 and is replaced.
            preferences[key] = maxOf(current, checkpoint)
        }
    }

    suspend fun clearCheckpoint(localOwnerUserId: String) {
        require(localOwnerUserId.isNotBlank()) { "LOCAL_OWNER_USER_ID_REQUIRED" }
        val key = checkpointKey(localOwnerUserId)
        context.noteSyncDataStore.edit { preferences -> preferences.remove(key) }
    }

    /**
     * Each id gets its own key, such as note_checkpoint_abc for id abc.
     */
    private fun checkpointKey(localOwnerUserId: String): Preferences.Key<Double> =
        doublePreferencesKey(
            "note_checkpoint_$localOwnerUserId",
        )
}
