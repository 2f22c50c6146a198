/*
 * Renders the top of a reading screen: the document title, an optional description, and a meta
 * block with the author and the source space. ReadingHeader decides which sections appear.
 * ReadingMetaRow stacks the author row above a space chip. ReadingAuthorRow draws its picture
 * through ReadingAuthorAvatar, which falls back to a letter badge when no image URL is usable.
 * Click callbacks are passed down unchanged, and a null callback leaves its surface drawn but
 * disabled rather than hiding it; blank strings are treated like null throughout.
 */
package top.role.android.feature.reading.components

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import top.role.android.core.model.content.MobileDocInfo
import top.role.android.core.model.content.MobileDocSpaceRef
import top.role.android.core.model.content.MobileProfileRef

/**
 * Lays the header out top to bottom; the two optional click lambdas are only forwarded to the meta
 * block.
 */
@Composable
fun ReadingHeader(
    doc: MobileDocInfo,
    author: MobileProfileRef?,
    space: MobileDocSpaceRef?,
    modifier: Modifier = Modifier,
    onAuthorClick: (() -> Unit)? = null,
    onSpaceClick: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = doc.title,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
        )

        // A blank description such as "  " is dropped, so no empty line with 12dp padding is
        // drawn.
        val description = doc.description?.takeIf { it.isNotBlank() }
        if (description != null) {
            Text(
                text = description,
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // The meta block is skipped when both refs are null, which also removes its 20dp top gap.
        if (author != null || space != null) {
            ReadingMetaRow(
                author = author,
                space = space,
                modifier = Modifier.padding(top = 20.dp),
                onAuthorClick = onAuthorClick,
                onSpaceClick = onSpaceClick,
            )
        }
    }
}

/**
 * Stacks the author row above the space chip; either one may be missing.
 */
@Composable
private fun ReadingMetaRow(
    author: MobileProfileRef?,
    space: MobileDocSpaceRef?,
    modifier: Modifier = Modifier,
    onAuthorClick: (() -> Unit)?,
    onSpaceClick: (() -> Unit)?,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (author != null) {
            ReadingAuthorRow(
                author = author,
                onClick = onAuthorClick,
            )
        }

        // A space with a null or blank name shows no chip, even when the space itself is non-null
        // and has a number.
        val spaceName = space?.name?.takeIf { it.isNotBlank() }
        if (spaceName != null) {
            // The chip is clickable only when a callback exists; otherwise it still draws but
            // ignores taps.
            Surface(
                onClick = { onSpaceClick?.invoke() },
                modifier = Modifier.padding(top = if (author != null) 10.dp else 0.dp),
                enabled = onSpaceClick != null,
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                Text(
                    text = buildString {
                        append("来自 ")
                        append(spaceName)
                        val number = space.number
                        if (number != null) {
                            append("  #")
                            append(number.toInt())
                        }
                    },
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

@Composable
private fun ReadingAuthorRow(
    author: MobileProfileRef,
    onClick: (() -> Unit)?,
) {
    // A fully transparent surface provides click handling and the disabled state without painting
    // a background.
    Surface(
        onClick = { onClick?.invoke() },
        enabled = onClick != null,
        // Fully transparent so the row blends into the header background.
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0f),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ReadingAuthorAvatar(author)
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text column the width left after the 40dp avatar and the 10dp
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = author.name,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // When present, the number follows the name as "#N" in smaller text with an
                    // 8dp gap.
                    val number = author.number
                    if (number != null) {
                        Text(
                            text = "#${number.toInt()}",
                            modifier = Modifier.padding(start = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // A null or blank subtitle is skipped; otherwise it shows under the name, limited
                // to two lines.
                author.subtitle?.takeIf { it.isNotBlank() }?.let { subtitle ->
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}

/**
 * Draws a 40dp circle: a cropped remote image when the URL is non-blank, otherwise a tinted badge
 * with one letter.
 */
@Composable
private fun ReadingAuthorAvatar(author: MobileProfileRef) {
    val avatarUrl = author.avatarUrl?.takeIf { it.isNotBlank() }
    if (avatarUrl != null) {
        AsyncImage(
            model = avatarUrl,
            contentDescription = author.name,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        Surface(
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Takes the name's first character in upper case, so "alice" gives "A"; an empty
                // name falls back to "U".
                val initial = author.name.firstOrNull()?.uppercase() ?: "U"
                Text(
                    text = initial,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
