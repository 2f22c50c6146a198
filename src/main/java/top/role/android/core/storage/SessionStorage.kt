/*
 * Keeps the signed-in session in a Preferences DataStore and exposes it as flows. saveSession
 * writes four keys in one edit. session emits null unless all four keys hold usable values, and
 * storedRemoteUserId reads only the user id, trimmed. clearRemoteSession removes just those four
 * keys, while clearSession empties the whole store.
 */
package top.role.android.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import top.role.android.core.auth.AppSession

class SessionStorage(private val context: Context) {
    // Going through applicationContext makes every SessionStorage instance share the single store
    // that the preferencesDataStore delegate provides.
    private val dataStore = context.applicationContext.sessionDataStore

    val session: Flow<AppSession?> = dataStore.data.map { preferences ->
        val accessToken = preferences[ACCESS_TOKEN]
        val expiresAt = preferences[EXPIRES_AT]
        val userId = preferences[REMOTE_USER_ID]
        val phone = preferences[PHONE]

        // A partial record, such as a token with a blank phone, maps to null rather than to a
        // half-filled session.
        if (accessToken.isNullOrBlank() || expiresAt == null || userId.isNullOrBlank() || phone.isNullOrBlank()) {
            null
        } else {
            AppSession(
                accessToken = accessToken,
                expiresAt = expiresAt,
                userId = userId,
                phone = phone
            )
        }
    }

    // A whitespace-only id such as "  " yields null, and "abc " yields "abc".
    val storedRemoteUserId: Flow<String?> = dataStore.data.map { preferences ->
        preferences[REMOTE_USER_ID]?.trim()?.takeIf { it.isNotEmpty() }
    }

    suspend fun saveSession(session: AppSession) {
        // The check runs before the edit, so a blank id throws IllegalArgumentException and
        // nothing is written.
        require(session.userId.isNotBlank()) { "Remote userId must not be blank." }

        // All four values are written in one atomic edit, so collectors never see a mix of old and
        // new values.
        dataStore.edit { preferences ->
            preferences[ACCESS_TOKEN] = session.accessToken
            preferences[EXPIRES_AT] = session.expiresAt
            preferences[REMOTE_USER_ID] = session.userId
            preferences[PHONE] = session.phone
        }
    }

    // Keys other than these four survive this call, unlike with clearSession.
    suspend fun clearRemoteSession() {
        dataStore.edit { preferences ->
            preferences.remove(ACCESS_TOKEN)
            preferences.remove(EXPIRES_AT)
            preferences.remove(REMOTE_USER_ID)
            preferences.remove(PHONE)
        }
    }

    suspend fun clearSession() {
        dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    private companion object {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val EXPIRES_AT = longPreferencesKey("expires_at")
        val PHONE = stringPreferencesKey("phone")
        val REMOTE_USER_ID = stringPreferencesKey("remote_user_id")
    }
}
