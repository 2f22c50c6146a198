/*
 * Downloads a PDF from its delivery URL into the app cache with the shared OkHttp client and
 * returns the file. Each asset id has one cache file; a download goes to a temporary file first and
 * replaces the cached copy only when it completed, so a failed download leaves no partial PDF.
 */
package top.role.android.feature.browse.pdf

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class PdfDocumentLoader(
    context: Context,
    private val client: OkHttpClient,
) {
    private val cacheDirectory = File(context.applicationContext.cacheDir, "pdf-documents")

    suspend fun download(url: String, assetId: String): File = withContext(Dispatchers.IO) {
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw IOException("无法创建 PDF 缓存目录")
        }
        val target = File(cacheDirectory, "${assetId.replace(Regex("[^A-Za-z0-9_.-]"), "_")}.pdf")
        val partial = File.createTempFile("pdf-", ".part", cacheDirectory)
        try {
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("PDF 下载失败：HTTP ${response.code}")
                val body = response.body ?: throw IOException("PDF 下载失败")
                partial.outputStream().use { output -> body.byteStream().use { it.copyTo(output) } }
            }
            if (target.exists()) target.delete()
            if (!partial.renameTo(target)) throw IOException("PDF 保存失败")
            target
        } finally {
            partial.delete()
        }
    }
}
