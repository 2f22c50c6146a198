/*
 * Defines the PDF reader route; create encodes title, url and assetId so their characters cannot
 * break the query string.
 */
package top.role.android.app.navigation

import android.net.Uri

object PdfReaderRoute {
    const val route = "pdf_reader?title={title}&url={url}&assetId={assetId}"

    fun create(title: String, url: String, assetId: String): String =
        "pdf_reader?title=${Uri.encode(title)}&url=${Uri.encode(url)}&assetId=${Uri.encode(assetId)}"
}
