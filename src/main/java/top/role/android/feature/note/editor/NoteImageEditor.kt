/*
 * Shows a note's images in Compose in two modes: an editable row, where each tile shows its upload
 * state with retry and remove actions, and a read-only layout with one large image above a strip
 * of thumbnails. New images come from the system photo picker, and the chosen Uri goes to the
 * caller's onAddImage. Nothing here adds it to images, so the list only changes when the caller
 * passes a new one. Per-image actions report back by localImageKey, which is the only link between
 * a drawn tile and the caller's list.
 */
package top.role.android.feature.note.editor

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import top.role.android.core.model.image.NoteImageUploadState
import top.role.android.core.ui.imageviewer.PreviewableImage

/**
 * Holds no state of its own: the images list and all three callbacks belong to the caller. Each
 * item's callbacks are bound to that image's localImageKey, so the caller retries or removes by
 * key rather than by index. Setting showAddButton to false hides the add row, but existing images
 * stay editable.
 */
@Composable
internal fun NoteImageEditor(
    modifier: Modifier = Modifier,
    images: List<NoteEditorImageUi>,
    onAddImage: (Uri) -> Unit,
    onRetryUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    showAddButton: Boolean = true,
) {
    // The picker returns null when the user backs out without choosing, so only a real Uri reaches
    // onAddImage. The launcher must be registered during composition, which is why it is created
    // here and only launched from the click handler.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) onAddImage(uri) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With no images the row is skipped entirely, leaving only the add button, or nothing if
        // showAddButton is false.
        if (images.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // localImageKey is the item key. Compose requires keys in a lazy list to be
                // unique, so two images with the same key fail at runtime. Stable keys also keep
                // each item's composed state with its own image when another image is removed.
                items(
                    images,
                    key = { it.localImageKey },
                ) { image ->
                    NoteImageEditorItem(
                        ui = image,
                        onRetryUpload = { onRetryUpload(image.localImageKey) },
                        onRemoveImage = { onRemoveImage(image.localImageKey) },
                    )
                }
            }
        }
        if (showAddButton) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Asks for images only, so videos are not offered in the picker.
                FilledTonalIconButton(
                    onClick = {
                        launcher.launch(
                            PickVisualMediaRequest(
                                mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly,
                            ),
                        )
                    },
                ) { Icon(Icons.Rounded.Add, contentDescription = "添加图片") }
            }
        }
    }
}

/**
 * Draws one 104 dp tile with a status line under it. The Box draws its children in order: the
 * image or placeholder first, then the dimming overlay, then the remove button. As a result, the
 * remove button sits above the overlay and can still be tapped during an upload.
 */
@Composable
private fun NoteImageEditorItem(
    ui: NoteEditorImageUi,
    onRetryUpload: () -> Unit,
    onRemoveImage: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(
            modifier = Modifier.size(104.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            val displayUrl = ui.displayUrl
            val uploadState = NoteImageUploadState.fromRaw(ui.uploadState)
            // A null or blank displayUrl shows a tinted placeholder with a text label in place of
            // the image.
            if (!displayUrl.isNullOrBlank()) {
                PreviewableImage(
                    imageUrl = displayUrl,
                    contentDescription = "记录图片",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(MaterialTheme.shapes.medium),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(MaterialTheme.shapes.medium)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "图片加载中",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The dim overlay and spinner cover both Uploading and RemoteReady, so the tile looks
            // busy until the state reaches Uploaded. Pending and Failed show the image without the
            // overlay.
            if (uploadState == NoteImageUploadState.Uploading || uploadState == NoteImageUploadState.RemoteReady) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.28f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
            }
            IconButton(
                onClick = onRemoveImage,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(36.dp),
            ) { Icon(Icons.Rounded.Close, contentDescription = "移除图片") }
        }
        // Each upload state gets its own label. Only Failed can be acted on: it offers a retry
        // button that calls back with this image's key.
        when (NoteImageUploadState.fromRaw(ui.uploadState)) {
            NoteImageUploadState.Pending -> Text(
                text = "等待上传",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            NoteImageUploadState.Uploading -> Text(
                text = "上传中",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            NoteImageUploadState.Failed -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                TextButton(onClick = onRetryUpload) { Text("重试") }
                // A blank error string is treated like null, so the error line appears only when
                // there is visible text.
                val uploadError = ui.uploadError?.takeIf { it.isNotBlank() }
                if (uploadError != null) {
                    Text(
                        text = uploadError,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            NoteImageUploadState.RemoteReady -> Text(
                text = "处理中",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            NoteImageUploadState.Uploaded -> Text(
                text = "已上传",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** 只读详情页：首图 + 横向缩略 strip。 */
@Composable
internal fun NoteImageReading(
    images: List<NoteEditorImageUi>,
    modifier: Modifier = Modifier,
) {
    // Only images with a non-blank displayUrl are shown. For example, urls [null, "a", "b"] give
    // hero "a" and a strip holding "b". If no image has a URL, the function returns before drawing
    // anything, not even an empty column.
    val withUrl = images.filter { !it.displayUrl.isNullOrBlank() }
    if (withUrl.isEmpty()) return
    val hero = withUrl.first()
    val rest = withUrl.drop(1)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The first usable image fills the width at 220 dp high and is cropped to fit. The
        // surfaceVariant background shows behind it while it loads.
        PreviewableImage(
            imageUrl = hero.displayUrl,
            contentDescription = "记录图片",
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        // With only one usable image, the thumbnail strip is left out.
        if (rest.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The strip keys items by localImageKey like the editor, so the same uniqueness
                // rule applies.
                items(rest, key = { it.localImageKey }) { image ->
                    PreviewableImage(
                        imageUrl = image.displayUrl,
                        contentDescription = "记录图片",
                        modifier = Modifier
                            .size(104.dp)
                            .clip(MaterialTheme.shapes.medium),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}

/** 仅含「选择图片」按钮（无已选列表）。 */
@Composable
internal fun NoteImagePickButton(onAddImage: (Uri) -> Unit) {
    // Follows the same picker flow as the editor: a cancelled pick returns null and is ignored,
    // and only images are offered. Each call site registers its own launcher.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) onAddImage(uri) }
    IconButton(
        onClick = {
            launcher.launch(
                PickVisualMediaRequest(
                    mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly,
                ),
            )
        },
    ) { Icon(Icons.Rounded.Image, contentDescription = "选择图片") }
}
