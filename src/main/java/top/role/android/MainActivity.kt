/*
 * The app's one activity (the launcher entry the manifest and NotificationIntent name). It creates
 * the notification channels, hands a payload carried by the launching or a new intent to
 * NotificationInbox, which MainScreen routes once its graph is ready, and hosts TopRoleApp.
 */
package top.role.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import top.role.android.app.TopRoleApp
import top.role.android.core.notification.NotificationDispatcher
import top.role.android.core.notification.NotificationInbox
import top.role.android.core.notification.NotificationIntent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationDispatcher.createChannels(this)
        offerNotification(intent)
        setContent { TopRoleApp() }
    }

    // singleTop: a notification tapped while the activity is on top arrives here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        offerNotification(intent)
    }

    // Cleared after reading, so a recreated activity does not offer the same payload again.
    private fun offerNotification(intent: Intent?) {
        NotificationIntent.read(intent)?.let(NotificationInbox::offer)
        NotificationIntent.clear(intent)
    }
}
