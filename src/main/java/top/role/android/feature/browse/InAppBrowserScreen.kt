/*
 * The in-app browser: a top bar with the page title and a back arrow, and a WebView that loads the
 * given address. A thin progress bar shows while a page loads. Links followed inside the page stay
 * in this WebView. A blank url loads nothing.
 */
package top.role.android.feature.browse

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The bar shows the title passed in, not the page's own title. url is read only inside the
 * factory, which runs once, so changing url later does not load a new page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InAppBrowserScreen(
    title: String,
    url: String,
    onBack: () -> Unit,
) {
    // Set from the WebViewClient callbacks, which recompose the Box and show or hide the progress
    // bar.
    var loading by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The arrow always calls onBack. It does not step back through the
                        // WebView's page history.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        // Setting any WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to another app. Only the two page events below are
                        // overridden.
                        webViewClient = object : WebViewClient() {
                            // Each navigation, including link taps inside the page, turns the bar
                            // on again.
                            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                loading = true
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                loading = false
                            }
                        }
                        if (url.isNotBlank()) {
                            loadUrl(url)
                        }
                    }
                },
            )
            // Drawn after the AndroidView in the same Box, so the bar overlays the top edge of the
            // page.
            if (loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
