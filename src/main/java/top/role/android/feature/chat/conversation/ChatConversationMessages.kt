/*
 * Renders the rows of a chat conversation: a control for loading earlier messages, and message
 * rows aligned to the end for the user's own messages and to the start for others. Each row wraps
 * a bubble that picks its content from the message kind, and can show a quoted reply above that
 * content. One ChatImagePreviewRepository is passed down from row to bubble to reply preview and
 * image content, and every image is requested as the "thumb" variant. The same onLongClick reaches
 * both the bubble and its image, so a long press on either triggers it, while onOpenImage fires
 * only on an image tap and receives that image's id.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import top.role.android.core.model.chat.MobileChatMessage
import top.role.android.core.model.chat.MobileChatReplyPreview

/**
 * Shows a spinner instead of the button while loading is true, so onLoadMore cannot be tapped
 * again until the caller clears the flag.
 */
@Composable
internal fun ChatLoadEarlierMessages(
    loading: Boolean,
    onLoadMore: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            // size sets both the spinner's width and height to 22dp, which keeps it small inside the
            // centered box.
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                strokeWidth = 2.dp,
            )
        } else {
            TextButton(onClick = onLoadMore) {
                Text("加载更多")
            }
        }
    }
}

/**
 * Lays out one message with an optional sender name above the bubble and a timestamp below it, all
 * pushed to one side of the row by ownership.
 */
@Composable
internal fun ChatMessageRow(
    message: MobileChatMessage,
    imagePreviewRepository: ChatImagePreviewRepository,
    onLongClick: () -> Unit,
    onOpenImage: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The column takes 80% of the row, and the row arrangement pushes it to one side; in a
        // 400dp-wide row it is 320dp wide, leaving an 80dp gap on the other side.
        Column(
            modifier = Modifier.fillMaxWidth(0.80f),
            horizontalAlignment = if (message.mine) Alignment.End else Alignment.Start,
        ) {
            if (!message.mine) {
                // Only messages from others get a name label; a null sender, null name or blank
                // name shows nothing.
                message.sender?.displayName?.takeIf { it.isNotBlank() }?.let { name ->
                    Text(
                        text = name,
                        modifier = Modifier.padding(start = 4.dp, bottom = 3.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            ChatMessageBubble(
                message = message,
                imagePreviewRepository = imagePreviewRepository,
                onLongClick = onLongClick,
                onOpenImage = onOpenImage,
            )
            // The time text is always shown under the bubble, even for recalled messages.
            Text(
                text = formatMessageTime(message.createdAt),
                modifier = Modifier.padding(start = 4.dp, top = 3.dp, end = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Chooses colors and shape by ownership, then renders recalled, reply, text, image or unknown-kind
 * content inside a padded, clipped container.
 */
@Composable
private fun ChatMessageBubble(
    message: MobileChatMessage,
    imagePreviewRepository: ChatImagePreviewRepository,
    onLongClick: () -> Unit,
    onOpenImage: (String) -> Unit,
) {
    val containerColor = if (message.mine) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val contentColor = if (message.mine) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The one 5dp corner is the bubble's tail: bottom-end for own messages and bottom-start for
    // others, on the same side the row aligns to.
    val shape = if (message.mine) {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 5.dp, bottomStart = 16.dp)
    } else {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 16.dp, bottomStart = 5.dp)
    }
    // Clipping before combinedClickable keeps the press ripple inside the rounded shape; the empty
    // onClick means a plain tap on the bubble does nothing and only a long press acts.
    Column(
        modifier = Modifier
            .clip(shape)
            .combinedClickable(
                onClick = {},
                onLongClick = onLongClick,
            )
            .then(Modifier.padding(0.dp))
            .background(containerColor, shape)
            .padding(horizontal = 13.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A set deletedAt shows the recalled label and returns early, so neither the reply preview
        // nor the body is drawn.
        if (message.deletedAt != null) {
            Text(
                text = "消息已撤回",
                color = contentColor,
                style = MaterialTheme.typography.bodyMedium,
            )
            return
        }
        // The quoted reply sits above the body, with a 7dp gap only when a reply exists.
        message.replyTo?.let { reply ->
            ChatReplyPreview(
                reply = reply,
                imagePreviewRepository = imagePreviewRepository,
                contentColor = contentColor,
            )
            Spacer(Modifier.height(7.dp))
        }
        // Kinds other than "text" and "image" fall back to the bracketed kind name, so a kind of
        // "file" renders as "[file]".
        when (message.kind) {
            "text" -> {
                Text(
                    text = message.text.orEmpty(),
                    color = contentColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            "image" -> {
                ChatImageMessageContent(
                    message = message,
                    imagePreviewRepository = imagePreviewRepository,
                    contentColor = contentColor,
                    onOpenImage = onOpenImage,
                    onLongClick = onLongClick,
                )
            }

            else -> {
                Text(
                    text = "[${message.kind}]",
                    color = contentColor,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Compact quote of the replied-to message: an optional 42dp thumbnail, then the sender name on one
 * line and up to two lines of summary text.
 */
@Composable
private fun ChatReplyPreview(
    reply: MobileChatReplyPreview,
    imagePreviewRepository: ChatImagePreviewRepository,
    contentColor: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .padding(horizontal = 9.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail appears only for an image reply that is not deleted and has a non-blank
        // imageId; otherwise the row holds the text column alone.
        if (!reply.deleted && reply.kind == "image") {
            reply.imageId?.takeIf { it.isNotBlank() }?.let { imageId ->
                ChatImagePreview(
                    imageId = imageId,
                    kind = "thumb",
                    repository = imagePreviewRepository,
                    contentDescription = "回复图片",
                    modifier = Modifier
                        .width(42.dp)
                        .height(42.dp)
                        .clip(RoundedCornerShape(7.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // weight(1f) gives the text column all the width left after the thumbnail and spacing, so
        // long text ellipsizes instead of pushing past the bubble.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            reply.senderName?.takeIf { it.isNotBlank() }?.let { sender ->
                Text(
                    text = sender,
                    color = contentColor.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Precedence matters here: deleted wins over kind, an image reply always shows the
            // image label even if it has text, and a null or blank text falls back to the generic
            // label.
            val text = when {
                reply.deleted -> "消息已撤回"
                reply.kind == "image" -> "[图片]"
                else -> reply.text?.takeIf { it.isNotBlank() } ?: "消息"
            }
            Text(
                text = text,
                color = contentColor.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Shows the first attachment as a cropped thumbnail with an optional caption below it, or a
 * placeholder label when no usable image id exists.
 */
@Composable
private fun ChatImageMessageContent(
    message: MobileChatMessage,
    imagePreviewRepository: ChatImagePreviewRepository,
    contentColor: Color,
    onOpenImage: (String) -> Unit,
    onLongClick: () -> Unit,
) {
    // Only the first attachment is used; a null list, an empty list, a null id or a blank id all
    // yield null.
    val imageId = message.attachments.orEmpty().firstOrNull()?.imageId
        ?.takeIf { it.isNotBlank() }
    if (imageId == null) {
        Text(
            text = "[图片]",
            color = contentColor,
        )
        return
    }
    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        // The thumbnail is at most 240dp wide and between 120dp and 320dp tall, and Crop fills
        // those bounds, trimming whatever does not fit.
        ChatImagePreview(
            imageId = imageId,
            kind = "thumb",
            repository = imagePreviewRepository,
            contentDescription = "聊天图片",
            modifier = Modifier
                .widthIn(max = 240.dp)
                .heightIn(min = 120.dp, max = 320.dp)
                .clip(RoundedCornerShape(12.dp))
                .combinedClickable(
                    onClick = { onOpenImage(imageId) },
                    onLongClick = onLongClick,
                ),
            contentScale = ContentScale.Crop,
        )
        // A caption is drawn only when the text is non-blank, 7dp below the image.
        message.text?.takeIf { it.isNotBlank() }?.let { caption ->
            Text(
                text = caption,
                modifier = Modifier.padding(top = 7.dp),
                color = contentColor,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Formats a millisecond timestamp in the device's zone: the time alone for today, otherwise the
 * month and day before it.
 */
internal fun formatMessageTime(timestamp: Double): String {
    val dateTime = Instant.ofEpochMilli(timestamp.toLong()).atZone(ZoneId.systemDefault())
    val pattern = if (dateTime.toLocalDate() == LocalDate.now()) "HH:mm" else "M月d日 HH:mm"
    return dateTime.format(DateTimeFormatter.ofPattern(pattern))
}
