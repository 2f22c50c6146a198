/*
 * An open PDF file rendered with Android's PdfRenderer. renderPage draws one page into a bitmap of
 * the asked width with the page's aspect ratio on a white background. PdfRenderer allows one open
 * page at a time, so rendering and closing are serialized on this session.
 */
package top.role.android.feature.browse.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.io.File

class PdfDocumentSession private constructor(
    private val descriptor: ParcelFileDescriptor,
    private val renderer: PdfRenderer,
) : Closeable {
    val pageCount: Int get() = renderer.pageCount

    fun renderPage(index: Int, targetWidth: Int): Bitmap = synchronized(this) {
        renderer.openPage(index).use { page ->
            val width = targetWidth.coerceAtLeast(1)
            val height = (width.toLong() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bitmap
        }
    }

    override fun close() = synchronized(this) {
        renderer.close()
        descriptor.close()
    }

    companion object {
        fun open(file: File): PdfDocumentSession {
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            return try {
                PdfDocumentSession(descriptor, PdfRenderer(descriptor))
            } catch (error: Exception) {
                descriptor.close()
                throw error
            }
        }
    }
}
