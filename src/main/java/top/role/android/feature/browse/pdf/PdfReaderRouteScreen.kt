/*
 * Downloads a PDF through the given loader and shows either the reader, a loading spinner, or an
 * error with a retry button. Loading state is keyed on the url and asset id, and a LaunchedEffect
 * drives the download. The effect clears the old result, calls the loader, and then records either
 * the file or the error text. Once a file exists, rendering hands over to PdfReaderScreen. The
 * retry button raises a counter, which restarts the effect.
 */
package top.role.android.feature.browse.pdf

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfReaderRouteScreen(
    title: String,
    url: String,
    assetId: String,
    loader: PdfDocumentLoader,
    onBack: () -> Unit,
) {
    // All four state values are keyed on url and assetId, so opening a different document resets
    // the file, the error and the retry counter. isLoading starts true so the spinner shows before
    // the effect first runs.
    var file by remember(url, assetId) { mutableStateOf<File?>(null) }
    var isLoading by remember(url, assetId) { mutableStateOf(true) }
    var error by remember(url, assetId) { mutableStateOf<String?>(null) }
    var retryCount by remember(url, assetId) { mutableStateOf(0) }
    // System back presses are routed to the same onBack callback as the toolbar arrow.
    val handleBack = remember(onBack) { { onBack() } }

    BackHandler(onBack = handleBack)

    // Restarts whenever url, assetId or retryCount changes, which cancels any download still in
    // flight. Raising retryCount reruns the download with the same inputs.
    LaunchedEffect(url, assetId, retryCount) {
        file = null
        error = null
        isLoading = true

        try {
            // A blank url or id throws IllegalArgumentException, which the generic catch turns
            // into the shown error, so the loader is never called with blank input.
            require(url.isNotBlank()) { "PDF 下载地址为空" }
            require(assetId.isNotBlank()) { "PDF 资源 ID 为空" }
            file = loader.download(url = url, assetId = assetId)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            error = cause.message ?: "PDF 下载失败"
        } finally {
            // Runs on success, on failure and on cancellation alike.
            isLoading = false
        }
    }

    // Copied to a local val so it can be smart-cast from the delegated var.
    val pdf = file
    if (pdf != null) {
        PdfReaderScreen(
            title = title,
            file = pdf,
            onBack = onBack,
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                        )
                    }
                },
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.Center,
        ) {
            // Loading takes precedence over an error. If neither holds, the body stays empty.
            when {
                isLoading -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        CircularProgressIndicator()
                        Text(
                            text = "正在加载 PDF…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                error != null -> {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text(
                            text = error.orEmpty(),
                            color = MaterialTheme.colorScheme.error,
                        )
                        Button(onClick = { retryCount += 1 }) {
                            Text(text = "重试")
                        }
                    }
                }
            }
        }
    }
}
