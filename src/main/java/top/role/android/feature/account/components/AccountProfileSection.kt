/*
 * The head of the account home: the avatar (a person icon when the profile has none), the name and
 * the phone. Empty name or phone fall back to placeholders, never to an empty line.
 */
package top.role.android.feature.account.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.account.MobileAccountProfile

/**
 * Draws the profile exactly as it is given: the blank and whitespace checks happen here, so
 * callers may pass empty strings.
 */
@Composable
fun AccountProfileSection(
    profile: MobileAccountProfile
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The 64 dp circle clips its content round, and its container color shows behind the icon
        // and wherever the image leaves space uncovered.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh),
            contentAlignment = Alignment.Center
        ) {
            // isNotBlank treats a URL of only spaces as no avatar, so the person icon is shown
            // instead.
            if (profile.avatarUrl.isNotBlank()) {
                // Crop fills the 64 dp square by trimming the longer side, and the clip on the Box
                // rounds the result.
                AsyncImage(
                    model = profile.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // weight(1f) gives the text the width left after the avatar and the 16 dp gap, so a long
        // name cannot squeeze the avatar.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The name is trimmed before the emptiness check, so a name of only spaces such as "
            // " also shows "未设置昵称".
            Text(
                text = profile.name.trim().ifEmpty { "未设置昵称" },
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )
            // The phone gets the same trim, so "" and " " both show "—".
            Text(
                text = profile.phone.trim().ifEmpty { "—" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
