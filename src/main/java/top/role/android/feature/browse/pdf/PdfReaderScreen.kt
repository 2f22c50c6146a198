/*
 * Shows a PDF file as a vertically scrolling list of page images, with a top bar that navigates
 * back. PdfReaderScreen opens one PdfDocumentSession per file on the IO dispatcher, keeps it in
 * Compose state, and closes it when its effect ends or the file changes. Each page is a
 * PdfPageItem that renders its own bitmap from the shared session at the pixel width it is laid
 * out at. The session must stay open while any page item can still call renderPage, so closing is
 * tied to the screen-level effect ending.
 */
package top.role.android.feature.browse.pdf

import android.graphics.Bitmap
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfReaderScreen(
    title: String,
    file: File,
    onBack: () -> Unit
) {
    // All three states are keyed on file, so a new file starts with fresh values instead of the
    // previous document's.
    val session = remember(file) { mutableStateOf<PdfDocumentSession?>(null) }
    val loading = remember(file) { mutableStateOf(true) }
    val error = remember(file) { mutableStateOf<String?>(null) }

    BackHandler(onBack = onBack)
    // Restarted whenever file changes; the old run is cancelled first, so its finally block closes
    // the previous session.
    LaunchedEffect(file) {
        session.value = null
        loading.value = true
        error.value = null
        var openedSession: PdfDocumentSession? = null
        try {
            // The assignment happens inside the IO block so that, if cancellation arrives as
            // withContext returns, the finally block still sees and closes the opened session.
            withContext(Dispatchers.IO) {
                openedSession = PdfDocumentSession.open(file)
            }
            session.value = openedSession
            loading.value = false
            // Keep the session open until this effect leaves the composition.
            awaitCancellation()
        } catch (exception: CancellationException) {
            // Rethrown so that cancellation is not reported as an open failure by the generic
            // handler below.
            throw exception
        } catch (exception: Exception) {
            Log.e("PdfReaderScreen", "PDF 打开失败", exception)
            error.value = "PDF 打开失败"
            loading.value = false
        } finally {
            openedSession?.let {
                // NonCancellable lets close run to completion even though the coroutine is already
                // cancelled when this finally block runs; close errors are only logged.
                withContext(NonCancellable + Dispatchers.IO) {
                    runCatching { it.close() }.onFailure { closeError ->
                        Log.e("PdfReaderScreen", "PDF Session 关闭失败", closeError)
                    }
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            val currentSession = session.value
            // The order matters: loading wins over error, and the null-session case covers the gap
            // right after the state reset by showing nothing.
            when {
                loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                error.value != null -> Text(
                    error.value.orEmpty(),
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = MaterialTheme.colorScheme.error
                )

                currentSession == null -> Unit
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys are page indexes, which stay stable for a given session.
                        items(
                            count = currentSession.pageCount,
                            key = { index -> index }
                        ) { index ->
                            PdfPageItem(currentSession, index)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PdfPageItem(session: PdfDocumentSession, index: Int) {
    BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        // BoxWithConstraints measures after the 12dp side padding, so the width is the available
        // width minus 24dp; for example, 384dp at density 2.0 gives 720 px. The floor of 1 stops a
        // zero-width measure from requesting a zero-pixel render.
        val targetWidth = with(LocalDensity.current) { maxWidth.roundToPx() }.coerceAtLeast(1)
        // Keyed like the effect, so a width change such as rotation drops the old bitmap and shows
        // the spinner until the new render arrives.
        val bitmap = remember(session, index, targetWidth) { mutableStateOf<Bitmap?>(null) }
        val failed = remember(session, index, targetWidth) { mutableStateOf(false) }
        LaunchedEffect(session, index, targetWidth) {
            var renderedBitmap: Bitmap? = null
            // Set once the bitmap is handed to the state; otherwise it is recycled on exit.
            var delivered = false
            try {
                withContext(Dispatchers.IO) {
                    renderedBitmap = session.renderPage(index, targetWidth)
                }
                bitmap.value = renderedBitmap
                delivered = true
            } catch (exception: CancellationException) {
                // Cancellation, for example when the item scrolls out of view, skips the failure
                // state but still reaches the finally block.
                throw exception
            } catch (exception: Exception) {
                Log.e("PdfPageItem", "PDF 第 ${index + 1} 页渲染失败", exception)
                failed.value = true
            } finally {
                if (!delivered) {
                    renderedBitmap?.recycle()
                }
            }
        }

        val page = bitmap.value
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            shadowElevation = 2.dp
        ) {
            // A rendered page takes priority, then the failure placeholder; otherwise a
            // fixed-height spinner holds space while rendering.
            when {
                page != null -> Image(
                    bitmap = page.asImageBitmap(),
                    contentDescription = "PDF 第 ${index + 1} 页",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )

                failed.value -> Box(
                    Modifier.fillMaxWidth().height(160.dp),
                    contentAlignment = Alignment.Center
                ) { Text("第 ${index + 1} 页加载失败", color = Color.DarkGray) }

                else -> Box(
                    Modifier.fillMaxWidth().height(180.dp),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }
            }
        }
    }
}
