/*
 * The composer under a conversation: the reply being written, the picked image draft, the text
 * field with its emoji, picture and send buttons, and the emoji panel. It only reads the state and
 * hands every action up.
 */
package top.role.android.feature.chat.conversation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Twenty-four emoji laid out by the grid below as three rows of eight. Some entries take more than
 * one UTF-16 unit (a surrogate pair, or a symbol plus a variation selector), so the emoji code
 * below moves the cursor by emoji.length rather than by one.
 */
private val composerEmojis = listOf(
    "😀", "😁", "😂", "😊", "😍", "😘", "😎", "🤔",
    "😅", "😭", "😡", "😴", "👍", "👏", "🙏", "💪",
    "❤️", "🎉", "🔥", "🌹", "☕", "🍉", "✅", "👌",
)

/**
 * The caller owns the emoji panel flag, and every edit and action goes back through the callbacks.
 * onCancel is wired only to the reply row's close button, so it drops the reply target and leaves
 * the typed text alone.
 */
@Composable
internal fun ChatComposerArea(
    state: ChatConversationUiState,
    imagePreviewRepository: ChatImagePreviewRepository,
    emojiExpanded: Boolean,
    onEmojiExpandedChange: (Boolean) -> Unit,
    onInputTextChange: (TextFieldValue) -> Unit,
    onSendText: () -> Unit,
    onPickImage: () -> Unit,
    onCancelImageDraft: () -> Unit,
    onSendImage: () -> Unit,
    onCancel: () -> Unit,
) {
    // The field keeps its own selection; the text follows the state, so a sent message clears it.
    var inputValue by remember { mutableStateOf(TextFieldValue(state.inputText)) }
    // This runs whenever the state's text changes. While the user types, each edit is already in
    // inputValue, so a state update carrying that same text fails the comparison and the cursor
    // stays put. Only a different text is copied in, with the cursor moved to its end. For
    // example, if the local text is "hi" and the state becomes "" after a send, the field turns
    // into "" with the cursor at 0.
    LaunchedEffect(state.inputText) {
        if (inputValue.text != state.inputText) {
            inputValue = TextFieldValue(state.inputText, TextRange(state.inputText.length))
        }
    }
    // True while either a text or an image send is in flight. It disables both the picture button
    // and the text send button, so a second send cannot start during the first one. The emoji
    // button and the text field stay usable.
    val busy = state.sending || state.imageSending

    Column(modifier = Modifier.fillMaxWidth()) {
        // The reply row shows only while a reply target is set.
        state.replyTarget?.let { reply ->
            ChatComposerReply(reply, imagePreviewRepository, onCancel)
        }
        // The draft row shows only while a picked image is waiting.
        state.imageDraft?.let { draft ->
            ChatComposerImageDraft(draft, state.imageSending, onCancelImageDraft, onSendImage)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This only asks the caller to flip the flag; the panel opens on the next composition
            // with the new emojiExpanded.
            IconButton(onClick = { onEmojiExpandedChange(!emojiExpanded) }) {
                Icon(Icons.Outlined.EmojiEmotions, contentDescription = "表情")
            }
            IconButton(onClick = onPickImage, enabled = !busy) {
                Icon(Icons.Outlined.Image, contentDescription = "图片")
            }
            // The local value is updated before the callback runs, because the field displays
            // inputValue and not state.inputText. That keeps the selection and composition that
            // the state string cannot hold. The whole TextFieldValue is handed up.
            OutlinedTextField(
                value = inputValue,
                onValueChange = { value ->
                    inputValue = value
                    onInputTextChange(value)
                },
                modifier = Modifier.weight(1f),
                placeholder = { Text("输入消息") },
                maxLines = 4,
            )
            // While a text send runs, a spinner takes the send button's place. During an image
            // send the button stays and is disabled through busy.
            if (state.sending) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(12.dp)
                        .size(24.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                // Enabling is checked against the state's text, not the local copy.
                // Whitespace-only input such as "  " keeps the button disabled.
                IconButton(onClick = onSendText, enabled = state.inputText.isNotBlank() && !busy) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送")
                }
            }
        }
        if (emojiExpanded) {
            // A picked emoji goes in at the cursor, replacing any selected text.
            LazyVerticalGrid(
                columns = GridCells.Fixed(8),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .padding(horizontal = 8.dp),
            ) {
                // Each emoji is a plain clickable Text cell.
                items(composerEmojis) { emoji ->
                    Text(
                        text = emoji,
                        modifier = Modifier
                            .clickable {
                                // TextRange.min and max order the ends, so a selection dragged
                                // backwards is replaced the same way as a forward one.
                                val selection = inputValue.selection
                                val text = inputValue.text.replaceRange(selection.min, selection.max, emoji)
                                // The cursor lands just after the inserted emoji. For example, in
                                // "abcd" with 1..3 selected, "😀" (length 2) gives "a😀d" with the
                                // cursor at 3. With no selection in "ab" at 2..2, the result is
                                // "ab😀" with the cursor at 4.
                                val value = TextFieldValue(text, TextRange(selection.min + emoji.length))
                                inputValue = value
                                // The insert is reported exactly like typed input, so the state
                                // sees the same text the field shows.
                                onInputTextChange(value)
                            }
                            .padding(8.dp),
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }
        }
    }
}

/**
 * The message being replied to, with a thumbnail for an image, and a button that drops the reply.
 */
@Composable
private fun ChatComposerReply(
    reply: ChatReplyTarget,
    imagePreviewRepository: ChatImagePreviewRepository,
    onCancel: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 4.dp, top = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A thumbnail appears only when the replied-to message has an image id; it asks the
        // preview repository for the "thumb" kind.
        reply.imageId?.let { imageId ->
            ChatImagePreview(
                imageId = imageId,
                kind = "thumb",
                repository = imagePreviewRepository,
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentDescription = "回复图片",
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "回复 ${reply.senderName}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // An image reply always shows the "[图片]" placeholder. Any other kind shows its text,
            // and null text shows as empty.
            Text(
                text = if (reply.kind == "image") "[图片]" else reply.text.orEmpty(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        IconButton(onClick = onCancel) {
            Icon(Icons.Filled.Close, contentDescription = "取消回复")
        }
    }
}

/**
 * The picked picture before it is sent: a thumbnail of the local file, its upload or send
 * progress, its error, and buttons to drop or send it.
 */
@Composable
private fun ChatComposerImageDraft(
    draft: ChatImageDraft,
    imageSending: Boolean,
    onCancelImageDraft: () -> Unit,
    onSendImage: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The preview loads the picked local URI directly, so it appears before any upload
        // finishes.
        AsyncImage(
            model = draft.sourceUri,
            contentDescription = "待发送图片",
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = when {
                    // Upload is checked first, so while uploading is true the upload label wins
                    // even if imageSending is also set.
                    draft.uploading -> "正在上传图片…"
                    imageSending -> "正在发送图片…"
                    else -> "图片待发送"
                },
                style = MaterialTheme.typography.bodySmall,
            )
            // The error line appears only while the draft carries a message.
            draft.errorMessage?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // During an image send the spinner replaces both the cancel and the send buttons, so the
        // draft cannot be dropped or resent mid-send.
        if (imageSending) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            IconButton(onClick = onCancelImageDraft) {
                Icon(Icons.Filled.Close, contentDescription = "取消图片")
            }
            Button(onClick = onSendImage) { Text("发送图片") }
        }
    }
}
