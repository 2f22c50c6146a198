/*
 * A stand-in for Android's PdfRenderer, whose native part (PDFium) the host can't run: a Robolectric
 * shadow of android.graphics.pdf.PdfRenderer and PdfRenderer.Page, registered for every test and the
 * start command in src/test/resources/robolectric.properties. It reads the file behind the given
 * descriptor and takes the page count and each page's width and height (in points) from the file's
 * own page objects: the page tree from the catalog's /Pages down its /Kids to each /Type /Page, and
 * the page's /MediaBox [a b c d] (width c-a, height d-b) or the one it inherits from a /Pages
 * parent. Only objects written plainly are read (not those in compressed object streams). It draws
 * nothing: render leaves the bitmap as it is (PdfDocumentSession fills it white).
 */
package top.role.robolectric

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.roundToInt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    internal var pageSizes: List<Pair<Int, Int>> = emptyList()
        private set
    private var closed = false

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val channel = FileInputStream(input.fileDescriptor).channel
        val bytes = ByteBuffer.allocate(channel.size().toInt())
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position().toLong()) >= 0) Unit
        pageSizes = readPageSizes(String(bytes.array(), Charsets.ISO_8859_1))
    }

    @Implementation
    fun getPageCount(): Int = ensureOpen().pageSizes.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        require(index in ensureOpen().pageSizes.indices) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        )
    }

    /** Like Android's, the renderer owns the descriptor and closes it. */
    @Implementation
    fun close() {
        ensureOpen().closed = true
        input.close()
    }

    private fun ensureOpen() = apply { check(!closed) { "Document already closed" } }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        private var index = 0
        private var size = 0 to 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {
            this.index = index
            size = Shadow.extract<ShadowPdfRenderer>(renderer).pageSizes[index]
        }

        @Implementation
        fun getIndex() = index

        @Implementation
        fun getWidth() = size.first

        @Implementation
        fun getHeight() = size.second

        /** Draws nothing: the host has no renderer for page content. */
        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) = Unit

        @Implementation
        fun close() = Unit

        @Implementation
        fun finalize() = Unit
    }

    private companion object {
        val OBJECT = Regex("""(\d+)\s+\d+\s+obj\b(.*?)endobj""", RegexOption.DOT_MATCHES_ALL)
        val PAGE = Regex("""/Type\s*/Page(?![A-Za-z])""")
        val CATALOG = Regex("""/Type\s*/Catalog(?![A-Za-z])""")
        val ROOT_PAGES = Regex("""/Pages\s+(\d+)\s+\d+\s+R""")
        val KIDS = Regex("""/Kids\s*\[([^\]]*)]""")
        val REFERENCE = Regex("""(\d+)\s+\d+\s+R""")
        val MEDIA_BOX = Regex("""/MediaBox\s*\[\s*([-+.\d]+)\s+([-+.\d]+)\s+([-+.\d]+)\s+([-+.\d]+)\s*]""")

        /** Width and height of each page, in the page tree's order. */
        fun readPageSizes(pdf: String): List<Pair<Int, Int>> {
            // A later object with the same number (an incremental update) replaces the earlier one.
            val objects = OBJECT.findAll(pdf).associate { it.groupValues[1] to it.groupValues[2] }
            val seen = mutableSetOf<String>()
            fun walk(id: String, inherited: Pair<Int, Int>?): List<Pair<Int, Int>> {
                val body = objects[id]?.takeIf { seen.add(id) } ?: return emptyList()
                val size = MEDIA_BOX.find(body)?.groupValues?.drop(1)?.map { it.toFloat() }
                    ?.let { (a, b, c, d) -> abs(c - a).roundToInt() to abs(d - b).roundToInt() } ?: inherited
                if (PAGE.containsMatchIn(body)) return listOf(size ?: throw IOException("page object $id has no MediaBox"))
                val kids = KIDS.find(body)?.groupValues?.get(1) ?: return emptyList()
                return REFERENCE.findAll(kids).flatMap { walk(it.groupValues[1], size) }.toList()
            }
            val catalog = objects.values.firstOrNull { CATALOG.containsMatchIn(it) }
            val root = catalog?.let { ROOT_PAGES.find(it) } ?: throw IOException("not a PDF with a page tree")
            return walk(root.groupValues[1], null).ifEmpty { throw IOException("PDF without pages") }
        }
    }
}
