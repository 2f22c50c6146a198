/*
 * Exposes app settings kept in one Preferences DataStore as flows and writes them back through
 * suspending edits. Each flow maps the whole stored snapshot to one typed value, and each setter
 * writes a single key, so readers receive any change as a new emission.
 */
package top.role.android.core.preferences

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppPreferencesRepository(private val context: Context) {
    private companion object {
        val APPEARANCE_KEY = stringPreferencesKey("appearance")
        val WEEK_START_KEY = stringPreferencesKey("week_start")
        val DOC_READING_PRESET_KEY = stringPreferencesKey("doc_reading_preset")
        val AUTH_AGREEMENT_VERSION_KEY = intPreferencesKey("auth_agreement_version")
    }

    /**
     * Passes the raw string, or null when the key was never written, to fromStorage, which decides
     * the result for missing values.
     */
    val appearance: Flow<AppAppearance> =
        context.appPreferencesDataStore.data.map {
            AppAppearance.fromStorage(it[APPEARANCE_KEY])
        }

    val weekStart: Flow<WeekStart> =
        context.appPreferencesDataStore.data.map {
            WeekStart.fromStorage(it[WEEK_START_KEY])
        }

    val docReadingPreset: Flow<DocReadingPreset> =
        context.appPreferencesDataStore.data.map {
            DocReadingPreset.fromStorage(it[DOC_READING_PRESET_KEY])
        }

    val acceptedAuthAgreementVersion: Flow<Int> =
        context.appPreferencesDataStore.data.map {
            // A missing key reads as 0, so a user who never accepted compares below the 1 that
            // acceptAuthAgreement writes.
            it[AUTH_AGREEMENT_VERSION_KEY] ?: 0
        }

    /**
     * Suspends until the edit is persisted, and only the storage value is kept, not the object
     * itself.
     */
    suspend fun setAppearance(appearance: AppAppearance) {
        context.appPreferencesDataStore.edit { it[APPEARANCE_KEY] = appearance.storageValue }
    }

    suspend fun setWeekStart(weekStart: WeekStart) {
        context.appPreferencesDataStore.edit { it[WEEK_START_KEY] = weekStart.storageValue }
    }

    suspend fun setDocReadingPreset(preset: DocReadingPreset) {
        context.appPreferencesDataStore.edit { it[DOC_READING_PRESET_KEY] = preset.storageValue }
    }

    suspend fun acceptAuthAgreement() {
        context.appPreferencesDataStore.edit { it[AUTH_AGREEMENT_VERSION_KEY] = 1 }
    }
}
