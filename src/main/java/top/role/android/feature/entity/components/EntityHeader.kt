/*
 * Renders the header of an entity detail screen from one EntityDetail. It shows an
 * avatar-and-title row, then an optional subtitle, up to four tags, a stats line, the viewer's
 * role label and up to two action buttons. EntityHeader works out three visibility flags from
 * role, membershipEnabled and isMember, and passes the whole entity to EntityIdentityRow, which
 * hands it on to EntityAvatar. EntityTags and resolveMemberRoleLabel receive only the field they
 * need. Each section is skipped when its data is blank, empty or null, so a bare entity shows just
 * the identity row. Button taps go out through the two callbacks, which default to no-ops.
 */
package top.role.android.feature.entity.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.entity.EntityDetail
import top.role.android.core.ui.imageviewer.PreviewableImage

@Composable
fun EntityHeader(
    entity: EntityDetail,
    modifier: Modifier = Modifier,
    onMembershipClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // Only the exact lowercase strings "owner" and "admin" count here; a null or any other role
    // gives false.
    val isOwnerOrAdmin = entity.role == "owner" || entity.role == "admin"
    // The membership button goes to every viewer who is not owner or admin, member or not, but
    // only while membership is enabled. Example: role null and isMember false shows this button
    // and hides the service one.
    val showMembershipAction = entity.membershipEnabled && !isOwnerOrAdmin
    // isMember is nullable and compared with true, so null counts as not a member. Example: role
    // "admin" with isMember null hides the membership button and shows the service button.
    val showServiceAction = entity.membershipEnabled && (isOwnerOrAdmin || entity.isMember == true)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 8.dp),
    ) {
        EntityIdentityRow(entity = entity)
        if (entity.subtitle.isNotBlank()) {
            Text(
                text = entity.subtitle,
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        if (entity.tags.isNotEmpty()) {
            EntityTags(
                tags = entity.tags,
                modifier = Modifier.padding(top = 14.dp),
            )
        }
        val statsLabel = entity.statsLabel
        // Reading statsLabel into a local val lets the isNullOrBlank check smart-cast it to
        // non-null for Text.
        if (!statsLabel.isNullOrBlank()) {
            Text(
                text = statsLabel,
                modifier = Modifier.padding(top = 14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The role label needs isMember to be true, so an owner or admin whose isMember is null or
        // false gets the privileged buttons but no label.
        if (entity.isMember == true) {
            Text(
                text = resolveMemberRoleLabel(role = entity.role),
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // The Row is composed only when a button will be visible, so no empty 12dp gap is left
        // under the text.
        if (showMembershipAction || showServiceAction) {
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showMembershipAction) {
                    OutlinedButton(onClick = onMembershipClick) {
                        // Current members get the member-centre label, and everyone else gets the
                        // label for opening a membership.
                        Text(if (entity.isMember == true) "会员中心" else "开通会员")
                    }
                }
                if (showServiceAction) {
                    OutlinedButton(onClick = onServiceClick) {
                        // Owners and admins get the management label, and plain members get the
                        // exclusive-service label.
                        Text(if (isOwnerOrAdmin) "服务管理" else "专属服务")
                    }
                }
            }
        }
    }
}

@Composable
private fun EntityIdentityRow(
    entity: EntityDetail,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EntityAvatar(entity = entity)
        Spacer(modifier = Modifier.width(14.dp))
        // weight(1f) gives the title column whatever width remains after the 64dp avatar and the
        // 14dp spacer.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = entity.entityLabel,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The local val allows the smart cast. A null number drops the suffix entirely,
                // and 7 renders as " · No.7".
                val number = entity.number
                if (number != null) {
                    Text(
                        text = " · No.${number.toInt()}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            Text(
                text = entity.title,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun EntityAvatar(
    entity: EntityDetail,
) {
    // A blank cover is treated the same as a missing one, so an empty string never reaches
    // PreviewableImage.
    val cover = entity.cover?.takeIf { it.isNotBlank() }
    if (cover != null) {
        PreviewableImage(
            imageUrl = cover,
            contentDescription = entity.title,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // Returning early stops the placeholder circle from also being drawn when an image exists.
        return
    }

    Surface(
        modifier = Modifier.size(64.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The title's first character is uppercased. An empty title falls back to the fixed
            // letter "S".
            val initial = entity.title.firstOrNull()?.toString()?.uppercase() ?: "S"
            Text(
                text = initial,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun EntityTags(
    tags: List<String>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first four tags are drawn and the rest are dropped. A single Row does not wrap,
        // so long tags can run past the edge.
        tags.take(4).forEach { tag ->
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHighest,
            ) {
                Text(
                    text = tag,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * A null or unrecognised role maps to the generic member label. The header calls this only when
 * isMember is true.
 */
private fun resolveMemberRoleLabel(role: String?): String {
    return when (role) {
        "owner" -> "空间所有者"
        "admin" -> "空间管理员"
        else -> "空间成员"
    }
}
