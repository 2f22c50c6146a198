/*
 * Shows a space's announcement: each block's title, subtitle and text in order, then the markdown
 * text as plain text when it is not blank.
 */
package top.role.android.feature.entity.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.entity.EntityAnnouncement

/**
 * Blocks are always drawn before md, so the markdown text comes after every block. An announcement
 * with no blocks and a blank md gives an empty padded surface.
 */
@Composable
fun EntityAnnouncementCard(
    announcement: EntityAnnouncement,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A null or blank title, subtitle or text is skipped on its own. spacedBy puts gaps
            // only between children that are drawn, so a block whose three fields are all blank
            // adds no space.
            announcement.blocks.forEach { block ->
                block.title?.takeIf { it.isNotBlank() }?.let {
                    // SemiBold is set on top of titleSmall so each block's title reads above its
                    // subtitle and text.
                    Text(it, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                }
                block.subtitle?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                block.text?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // md is checked apart from the blocks, so it can appear alone, follow blocks, or be
            // left out.
            if (announcement.md.isNotBlank()) {
                Text(announcement.md, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
