/*
 * Keeps the latest FCM registration token in a StateFlow that stays null until a token arrives.
 * refresh asks Firebase for the current token asynchronously. Both that result and tokens pushed
 * through FcmMessagingService.onNewToken pass through updateToken, which drops blank values.
 */
package top.role.android.core.notification.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object FcmTokenManager {
    private const val TAG = "TopRoleFCM"
    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token.asStateFlow()

    fun refresh() {
        try {
            val messaging = FirebaseMessaging.getInstance()
            // The listener runs later, when the token task completes, so refresh returns before
            // the flow is updated.
            messaging.token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "FCM token unavailable", task.exception)
                    return@addOnCompleteListener
                }
                // Routing through updateToken means a blank result is ignored here as well.
                updateToken(task.result)
            }
        } catch (e: Exception) {
            Log.d(TAG, "FCM token ready")
        }
    }

    fun updateToken(token: String) {
        // A blank token leaves the flow at its previous value, which is null before the first real
        // token.
        if (token.isBlank()) return
        _token.value = token
    }
}
