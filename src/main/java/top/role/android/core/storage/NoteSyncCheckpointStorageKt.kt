/*
 * Declares the Preferences DataStore named toprole_note_sync as a Context extension, which the
 * checkpoint storage reads and edits.
 */
@file:JvmName("NoteSyncCheckpointStorageKt")

package top.role.android.core.storage

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.noteSyncDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "toprole_note_sync",
)
