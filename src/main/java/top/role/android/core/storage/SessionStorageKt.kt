/*
 * Exposes one Preferences DataStore, backed by the "toprole_session" file, on any Context.
 */
package top.role.android.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one instance per process, so every Context shares it and no second store may
 * open that file.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "toprole_session")
