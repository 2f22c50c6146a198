/*
 * Renders a preview of a referenced entity whose fields arrive as a loosely typed JsonObject, and
 * picks a body renderer from its "type" string: note, doc, slide or fileAsset. The top-level
 * screen chooses between loading, error, content and empty states from the UI state. It wraps the
 * body either in a scrolling column with a top bar or, for slides in landscape reader mode, in a
 * bare full-size column. Each body renderer parses its own part of the payload inside remember,
 * keyed on the payload, and catches failures so a malformed field shows a fallback message. Media
 * and PDF retries go up as callbacks keyed by image or asset id, so the caller owns the fetching.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.content.MobileRenderDoc
import top.role.android.core.model.note.content.NoteContentCodec
import top.role.android.core.model.slide.MobileSlidePage
import top.role.android.core.model.slide.MobileSlideSummary
import top.role.android.core.ui.imageviewer.PreviewableImage
import top.role.android.feature.note.editor.richtext.RichTextReadingView
import top.role.android.feature.reading.components.MobileDocRenderer
import top.role.android.feature.slide.components.SlideLandscapeReader
import top.role.android.feature.slide.render.SlidePageCanvas

/**
 * Shared decoder for payload parts. Unknown keys are skipped, so extra fields don't fail decoding.
 * coerceInputValues replaces a null for a non-nullable property, or an unknown enum value, with
 * the property's default where one is declared.
 */
private val referencePreviewJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}

@Composable
internal fun EntityServiceReferencePreviewScreen(
    state: EntityServiceReferencePreviewUiState,
    onRetry: () -> Unit,
    onRetryMediaPreview: (String) -> Unit,
    onRetryPdfDelivery: (String) -> Unit,
    onOpenPdf: (String, String, String) -> Unit,
    onBack: () -> Unit
) {
    val content = state.content
    // Falls back to a fixed label when content is null or "title" is missing, JSON null or not a
    // primitive.
    val title = content?.stringValue("title") ?: "关联内容"
    // The landscape flag is held only by remember in this composable, so it stays across
    // recompositions and starts false again when the screen re-enters composition.
    var isLandscapeReader by remember { mutableStateOf(false) }
    // Reader mode needs both the flag and a slide type. For example, with the flag still true but
    // type "doc", readerMode is false and the normal layout returns.
    val readerMode = isLandscapeReader && content?.stringValue("type") == "slide"

    // Reader mode drops the status and navigation bar paddings so the landscape reader can fill
    // the whole screen.
    Column(
        modifier = if (readerMode) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        }
    ) {
        // The top bar and divider are hidden in reader mode, where leaving goes through
        // onExitLandscape instead of onBack.
        if (!readerMode) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onBack) {
                }
                Text(
                    text = title,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                // The landscape entry is offered only for slides, the same type check readerMode
                // applies.
                if (content?.stringValue("type") == "slide") {
                    IconButton(onClick = { isLandscapeReader = true }) {
                    }
                }
            }
            HorizontalDivider()
        }
        }
        when {
            // Branch order sets priority: loading beats an error, and an error beats content.
            // Content is shown only when neither isLoading nor errorMessage is set.
            state.isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }

            state.errorMessage != null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = state.errorMessage,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(16.dp))
                Button(onClick = onRetry) {
                }
            }

            // Both branches pass the same data and differ only in wrapping and flags. Reader mode
            // skips the verticalScroll column, so the landscape reader is measured against the
            // full screen height, and it also hides the description.
            content != null -> if (readerMode) {
                ReferenceContentBody(
                    payload = content,
                    list = state.media,
                    onRetryMediaPreview = onRetryMediaPreview,
                    isPdfLoading = state.isPdfLoading,
                    pdfDelivery = state.pdfDelivery,
                    pdfErrorMessage = state.pdfErrorMessage,
                    onRetryPdfDelivery = onRetryPdfDelivery,
                    onOpenPdf = onOpenPdf,
                    showDescription = false,
                    showLandscapeReader = true,
                    onExitLandscape = { isLandscapeReader = false }
                )
            } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
            ) {
                ReferenceContentBody(
                    payload = content,
                    list = state.media,
                    onRetryMediaPreview = onRetryMediaPreview,
                    isPdfLoading = state.isPdfLoading,
                    pdfDelivery = state.pdfDelivery,
                    pdfErrorMessage = state.pdfErrorMessage,
                    onRetryPdfDelivery = onRetryPdfDelivery,
                    onOpenPdf = onOpenPdf,
                    showDescription = true,
                    showLandscapeReader = false,
                    onExitLandscape = { isLandscapeReader = false }
                )
            }
            }

            else -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Reached when nothing is loading, there is no error and content is null.
                Text("暂无可展示内容")
            }
        }
    }
}

/**
 * Shows the description if asked, then dispatches on "type". Only the note branch uses the media
 * list, and only fileAsset uses the PDF state. A missing or unknown type shows a placeholder.
 */
@Composable
private fun ReferenceContentBody(
    payload: JsonObject,
    list: List<EntityServiceReferenceMediaUi>,
    onRetryMediaPreview: (String) -> Unit,
    isPdfLoading: Boolean,
    pdfDelivery: AssetDeliveryResult?,
    pdfErrorMessage: String?,
    onRetryPdfDelivery: (String) -> Unit,
    onOpenPdf: (String, String, String) -> Unit,
    showDescription: Boolean,
    showLandscapeReader: Boolean,
    onExitLandscape: () -> Unit
) {
    val description = payload.stringValue("description")
    // A description that is blank, missing or not a string primitive is not shown.
    if (showDescription && !description.isNullOrBlank()) {
        Text(
            text = description,
            modifier = Modifier.padding(bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    when (payload.stringValue("type")) {
        "note" -> {
            NoteReferenceContent(payload)
            EntityServiceReferenceImages(
                list = list,
                onRetry = onRetryMediaPreview
            )
        }

        "doc" -> DocReferenceContent(payload)
        "slide" -> SlideReferenceContent(payload, showLandscapeReader, onExitLandscape)
        "fileAsset" -> PdfReferenceContent(
            payload = payload,
            isLoading = isPdfLoading,
            result = pdfDelivery,
            errorMessage = pdfErrorMessage,
            onRetry = onRetryPdfDelivery,
            onOpenPdf = onOpenPdf
        )

        else -> Text("暂不支持此内容类型")
    }
}

@Composable
private fun NoteReferenceContent(payload: JsonObject) {
    // Decoded once per payload instance. A missing "content" key and an exception from readModel
    // both give null, which shows the placeholder text.
    val content = remember(payload) {
        payload["content"]?.let { element ->
            runCatching { NoteContentCodec.readModel(element) }.getOrNull()
        }
    }
    if (content != null) {
        RichTextReadingView(
            content = content,
            modifier = Modifier.fillMaxWidth()
        )
    } else {
        Text("暂无可展示内容")
    }
}

@Composable
private fun EntityServiceReferenceImages(
    list: List<EntityServiceReferenceMediaUi>,
    onRetry: (String) -> Unit
) {
    // sortedBy is stable, so images with equal order keep their list order. For example, orders 2,
    // 0, 1 put the order-0 image in the 220dp hero tile and the order-1 then order-2 images in the
    // row. An empty list renders nothing at all.
    val images = list.sortedBy { it.order }
    if (images.isEmpty()) return
    val firstImage = images.first()
    val otherImages = images.drop(1)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        ReferenceMediaTile(
            image = firstImage,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp),
            onRetry = onRetry
        )
        if (otherImages.isNotEmpty()) {
            // The remaining images share the row as fixed 120dp tiles, scrolling horizontally when
            // they exceed the width.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // imageId is the item key, and LazyRow requires keys to be unique, so the non-hero
                // images must not share an imageId.
                items(otherImages, key = { it.imageId }) { image ->
                    ReferenceMediaTile(
                        image = image,
                        modifier = Modifier.size(120.dp),
                        onRetry = onRetry
                    )
                }
            }
        }
    }
}

@Composable
internal fun ReferenceMediaTile(
    image: EntityServiceReferenceMediaUi,
    modifier: Modifier = Modifier,
    onRetry: (String) -> Unit
) {
    val shape = MaterialTheme.shapes.medium
    // A usable URL wins even if isLoading or errorMessage is also set. Loading then beats an
    // error, and with none of the three a static "unavailable" tile is shown.
    when {
        !image.displayUrl.isNullOrBlank() -> PreviewableImage(
            imageUrl = image.displayUrl,
            contentDescription = "记录图片",
            modifier = modifier.clip(shape),
            contentScale = ContentScale.Crop
        )

        image.isLoading -> Box(
            modifier = modifier
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        }

        // The error tile keeps the caller's size modifier, so in the 120dp row the message and
        // retry button must fit that square.
        image.errorMessage != null -> Column(
            modifier = modifier
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = image.errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall
            )
            // Passes only this image's id, so the caller can re-request a single preview.
            TextButton(onClick = { onRetry(image.imageId) }) {
            }
        }

        else -> Box(
            modifier = modifier.background(
                color = MaterialTheme.colorScheme.surfaceVariant,
                shape = RoundedCornerShape(8.dp)
            ),
            contentAlignment = Alignment.Center
        ) {
            // This fallback uses its own 8dp rounded background instead of the theme's medium
            // shape used by the other tiles.
            Text("图片暂不可用")
        }
    }
}

@Composable
private fun DocReferenceContent(payload: JsonObject) {
    // A missing "renderDoc" key throws inside runCatching, so it ends up null just like a decode
    // failure. Both show the parse-failure message.
    val renderDoc = remember(payload) {
        runCatching {
            referencePreviewJson.decodeFromJsonElement<MobileRenderDoc>(
                payload["renderDoc"] ?: error("Doc renderDoc 不存在")
            )
        }.getOrNull()
    }
    // Charts are optional. A missing key gives an empty map, and a decode failure also degrades to
    // an empty map, so a bad "charts" field never blocks the document itself.
    val charts = remember(payload) {
        runCatching {
            payload["charts"]?.let { element ->
                referencePreviewJson.decodeFromJsonElement<Map<String, MobileChartRuntime>>(element)
            } ?: emptyMap()
        }.getOrElse { emptyMap() }
    }
    val doc = renderDoc
    when {
        // Tells a parse failure apart from a document that decoded but has no blocks.
        doc == null -> Text("文档内容解析失败")
        doc.blocks.isEmpty() -> Text("暂无可展示内容")
        else -> MobileDocRenderer(
            renderDoc = doc,
            modifier = Modifier.fillMaxWidth(),
            charts = charts
        )
    }
}

@Composable
private fun SlideReferenceContent(
    payload: JsonObject,
    showLandscapeReader: Boolean,
    onExitLandscape: () -> Unit
) {
    // The summary is built by hand from top-level fields. id, title, canvasW and canvasH are
    // required: a missing key fails the !!, and non-numeric canvas text fails .double. description
    // may be absent or JSON null. A numeric string such as "1280" still parses, since .double
    // reads the primitive's content. Any throw makes the whole slide null.
    val slide = remember(payload) {
        runCatching {
            val summary = MobileSlideSummary(
                slideId = payload["id"]!!.jsonPrimitive.content,
                title = payload["title"]!!.jsonPrimitive.content,
                description = payload["description"]?.jsonPrimitive?.contentOrNull,
                canvasW = payload["canvasW"]!!.jsonPrimitive.double,
                canvasH = payload["canvasH"]!!.jsonPrimitive.double
            )
            // A missing "cards" key throws and voids the summary as well, because both come from
            // the same runCatching.
            val cards = referencePreviewJson.decodeFromJsonElement<List<MobileSlidePage>>(
                payload["cards"] ?: error("Slide cards 不存在")
            )
            summary to cards
        }.getOrNull()
    }
    val summary = slide?.first
    val cards = slide?.second
    when {
        summary == null -> Text("演示文稿解析失败")
        // summary and cards are non-null together, so this effectively tests for an empty page
        // list. It also smart-casts cards for the branches below.
        cards.isNullOrEmpty() -> Text("暂无可展示页面")
        // The landscape reader always opens at the first page. Leaving it calls onExitLandscape,
        // which clears the screen's reader flag.
        showLandscapeReader -> SlideLandscapeReader(
            slide = summary,
            pages = cards,
            initialPageIndex = 0,
            onExit = onExitLandscape
        )
        else -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // In portrait mode every page is drawn inside the outer scroll column, all composed at
            // once, each at full width.
            cards.forEach { page ->
                SlidePageCanvas(
                    slide = summary,
                    page = page,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
private fun PdfReferenceContent(
    payload: JsonObject,
    isLoading: Boolean,
    result: AssetDeliveryResult?,
    errorMessage: String?,
    onRetry: (String) -> Unit,
    onOpenPdf: (String, String, String) -> Unit
) {
    // A missing id becomes an empty string, which disables both retry buttons below.
    val assetId = payload.stringValue("id").orEmpty()
    val title = payload.stringValue("title") ?: "PDF 文件"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium
        )
        // Shows the "mime" field as given, or a fixed label when it is absent.
        Text(
            text = payload.stringValue("mime") ?: "PDF 文档",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Priority is loading, then error, then a delivered result, then the not-yet-available
        // state. An error therefore hides any earlier result.
        when {
            isLoading -> {
                CircularProgressIndicator(modifier = Modifier.size(28.dp))
                Text(
                    text = "正在获取 PDF 访问权限",
                    style = MaterialTheme.typography.bodySmall
                )
            }

            errorMessage != null -> {
                Text(
                    text = errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
                OutlinedButton(
                    onClick = { onRetry(assetId) },
                    enabled = assetId.isNotBlank()
                ) {
                }
            }

            result != null -> {
                // Opening is allowed only when the delivery belongs to this asset and has a URL.
                // For example, payload id "a1" with a result for "b2" shows a disabled button.
                val urlMatchesAsset = result.assetId == assetId && result.url.isNotBlank()
                Button(
                    onClick = { onOpenPdf(title, result.url, result.assetId) },
                    enabled = urlMatchesAsset
                ) {
                }
            }

            else -> {
                Text(
                    text = "PDF 访问地址暂不可用",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                OutlinedButton(
                    onClick = { onRetry(assetId) },
                    enabled = assetId.isNotBlank()
                ) {
                }
            }
        }
    }
}

/**
 * Returns null for a missing key, an object or array (the cast fails) or JSON null. Numbers and
 * booleans return their text, so 3 gives "3".
 */
private fun JsonObject.stringValue(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull

/**
 * Returns null for a missing key, a non-primitive or content that isn't numeric. A quoted "2.5"
 * still gives 2.5, because doubleOrNull parses the primitive's content.
 */
private fun JsonObject.doubleValue(key: String): Double? =
    (this[key] as? JsonPrimitive)?.doubleOrNull
