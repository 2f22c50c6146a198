/*
 * Exercises space services, where a member asks a space's managers for help and attaches
 * references. Each test seeds a space owned by Bob with Ann as a permanent member, plus one note
 * and one PDF asset of Ann's, and optionally an existing request. openServices signs in, stores
 * the PDF bytes under the asset's object key and opens the service screen through the UI. Outcomes
 * are read from the spaceServices and assets tables, the downloaded cache file and the reader's
 * page nodes, while pickFile and PickedFiles answer the system file picker with a file written to
 * the cache.
 */
package top.role.android.feature.reading

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.role.android.testing.AppTest
import top.role.backend.array
import top.role.backend.string

/** A member requests a space service and withdraws it, a manager accepts and answers one, a request with a picked note and an uploaded PDF, a failed upload of a reference, the preview of a referenced document and a referenced PDF downloaded and shown page by page in the reader. */
class ServiceJobsTest : AppTest() {
    /**
     * services is spliced into the spaceServices array as raw JSON: the empty default gives no
     * rows and one request object gives one row. The asset's bytes field is PDF.size, matching the
     * blob openServices stores.
     */
    private fun seed(services: String = "") = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "featured": true, "membershipEnabled": true,
                     "createdAt": 1000}],
         "spaceMembers": [{"id": "m1", "spaceId": "s1", "userId": "u_ann", "permanent": true}],
         "notes": [{"id": "n1", "ownerId": "u_ann", "title": "Soil notes", "status": "active", "updatedAt": 500}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "authorId": "u_bob", "title": "Watering guide",
                       "createdAt": 3000, "blocks": [{"kind": "text", "id": "b1", "role": "paragraph", "align": "left",
                       "inlines": [{"id": "i1", "text": "Water at dawn."}]}]}],
         "assets": [{"id": "a1", "ownerId": "u_ann", "accessMode": "private", "scene": "default", "objectKey": "assets/u_ann/plan.pdf",
                     "fileName": "plan.pdf", "mime": "application/pdf", "bytes": ${PDF.size}, "createdAt": 400}],
         "spaceServices": [$services]}
    """

    /** Ann's open request with a document and a PDF as its references. */
    private val annsRequest = """{"id": "r1", "spaceId": "s1", "requesterId": "u_ann", "requestType": "advice",
        "title": "Yellow leaves", "contextSummary": "Since May", "coreQuestion": "Why yellow?", "expectedHelp": "A cause",
        "status": "open", "createdAt": 2000, "updatedAt": 2000, "references": [
        {"targetType": "doc", "targetId": "d1", "label": "Watering guide", "purpose": "context", "createdAt": 2000},
        {"targetType": "fileAsset", "targetId": "a1", "label": "plan.pdf", "purpose": "context", "createdAt": 2000}]}"""

    /** Opens the space from the discover home as [userId] and taps its service button. */
    private fun openServices(userId: String, button: String, services: String = "") {
        launch(seed(services), userId = userId)
        // Stored after launch because the server and its store only exist once launch has run; the
        // asset row a1 points at this object key.
        server.store.putBlob("assets/u_ann/plan.pdf", PDF, "application/pdf")
        awaitText("发现", useUnmergedTree = true).performClick()
        // Taking index 0 of awaitNodes clicks the first match, where awaitNode would need exactly
        // one node carrying the space name.
        awaitNodes(hasText("Garden Club"), useUnmergedTree = true)[0].performClick()
        awaitText(button, useUnmergedTree = true).performClick()
    }

    private fun type(label: String, text: String) {
        // Matches the field by its label plus an editable action, so plain text with the same
        // words is skipped.
        awaitNode(hasText(label) and hasSetTextAction()).performTextInput(text)
    }

    private fun tap(text: String) {
        // Requiring a click action and enabled state waits until the button can act, not just
        // until its text shows.
        awaitNode(hasText(text) and hasClickAction() and isEnabled()).performClick()
    }

    private fun fillRequest() {
        // Waiting for the first label means the form is open; the typed values are what later
        // assertions read back from the stored request.
        waitForText("问题主题")
        type("问题主题", "Yellow leaves")
        type("详细描述", "Why yellow?")
        type("前情 / 背景", "Since May")
        type("期望得到的帮助", "A cause")
    }

    /**
     * Re-reads the table on each call, so waitFor loops see the latest rows.
     */
    private fun services() = server.store.table("spaceServices").all()


    @Test
    fun memberRequestsHelpAndWithdrawsIt() {
        // Ann is a member and gets the member's button; the empty-list text confirms no request
        // exists yet.
        openServices("u_ann", "专属服务")
        waitForText("暂无服务请求")
        tap("申请帮助")
        fillRequest()
        tap("提交请求")
        // Submitting writes exactly one row, mapping the topic field to title, the background
        // field to contextSummary, and starting with status open.
        waitFor { services().size == 1 }
        val request = services().single()
        assertEquals("Yellow leaves", request.string("title"))
        assertEquals("Since May", request.string("contextSummary"))
        assertEquals("open", request.string("status"))
        // Withdrawal takes a confirm step; it sets the stored status to closed, and the screen
        // then shows a closed label.
        tap("撤回请求")
        tap("确认撤回")
        waitFor { services().single().string("status") == "closed" }
        waitForText("已关闭", substring = true)
    }

    @Test
    fun managerAcceptsAndAnswersARequest() {
        // Bob owns the space and opens the manager view over the seeded open request r1.
        openServices("u_bob", "服务管理", annsRequest)
        awaitText("Yellow leaves", useUnmergedTree = true).performClick()
        tap("受理")
        tap("确认受理")
        // Accepting moves the status from open to accepted; answering then closes it and keeps the
        // reply text as responseNote.
        waitFor { services().single().string("status") == "accepted" }
        waitForText("已受理", substring = true)
        type("回复请求", "Water less often.")
        awaitNode(hasText("提交回复") and hasClickAction() and isEnabled()).performScrollTo().performClick()
        waitFor { services().single().string("status") == "closed" }
        assertEquals("Water less often.", services().single().string("responseNote"))
    }

    @Test
    fun requestIsSavedWithAPickedNoteAndAnUploadedPdf() {
        openServices("u_ann", "专属服务")
        tap("申请帮助")
        fillRequest()
        tap("添加参考内容")
        // Picks the seeded note n1 in the reference picker, then switches to the file tab for an
        // upload.
        awaitText("Soil notes", useUnmergedTree = true).performClick()
        tap("文件")
        pickFile("report.pdf", "application/pdf", PDF)
        // The upload adds a second asset beside the seeded a1, so a count of 2 means it finished.
        waitFor { server.store.table("assets").all().size == 2 }
        tap("确定")
        // Waits for the picker to close, shown by its confirm button leaving the screen, before
        // submitting.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("确定").fetchSemanticsNodes().isEmpty() }
        awaitNode(hasText("提交请求") and hasClickAction() and isEnabled()).performScrollTo().performClick()
        waitFor { services().size == 1 }
        val refs = services().single().array("references")!!.map { it as JsonObject }
        val uploaded = server.store.table("assets").all().single { it.string("fileName") == "report.pdf" }
        // References keep pick order, note first and then the uploaded file; that asset's id is
        // only known after upload, so it is looked up by file name.
        assertEquals(listOf("note" to "n1", "fileAsset" to uploaded.string("id")), refs.map { it.string("targetType") to it.string("targetId") })
    }



    @Test
    fun uploadOfAFileOtherThanPdfFails() {
        openServices("u_ann", "专属服务")
        tap("申请帮助")
        tap("添加参考内容")
        tap("文件")
        // A text file is refused with an unsupported-format message, and the assets table keeps
        // only the seeded a1.
        pickFile("notes.txt", "text/plain", "plain".toByteArray())
        waitForText("不支持该文件格式")
        assertEquals(1, server.store.table("assets").all().size)
    }

    @Test
    fun referencedDocumentIsPreviewed() {
        openServices("u_ann", "专属服务", annsRequest)
        awaitText("Yellow leaves", useUnmergedTree = true).performClick()
        // Tapping the document reference opens its preview, which shows the document's paragraph.
        awaitText("Watering guide", useUnmergedTree = true).performClick()
        waitForText("Water at dawn.")
    }

    @Test
    fun referencedPdfIsDownloadedForTheReader() {
        openServices("u_ann", "专属服务", annsRequest)
        awaitText("Yellow leaves", useUnmergedTree = true).performClick()
        awaitText("plan.pdf", useUnmergedTree = true).performClick()
        // The open control is the clickable node beside the PDF's MIME type text; awaitNodes waits
        // for it, then awaitNode clicks the single match.
        val openButton = hasClickAction() and hasAnySibling(hasText("application/pdf"))
        awaitNodes(openButton, useUnmergedTree = true)
        awaitNode(openButton, useUnmergedTree = true).performClick()
        // The download lands in the cache as pdf-documents/<asset id>.pdf and must equal the
        // stored bytes exactly.
        val downloaded = File(app.cacheDir, "pdf-documents/a1.pdf")
        waitFor { downloaded.exists() }
        assertArrayEquals(PDF, downloaded.readBytes())
        // The reader opens the file: every page shown (its page indicator), none still rendering, or the error.
        val page = hasContentDescription("PDF 第", substring = true)
        val rendering = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        fun shown(matcher: SemanticsMatcher) = compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes()
        // Stops waiting on either the error text or pages with no progress indicator left; the
        // next assertion turns the error case into a failure.
        compose.waitUntil(10_000) { shown(hasText("PDF 打开失败")).isNotEmpty() || shown(page).isNotEmpty() && shown(rendering).isEmpty() }
        assertEquals(emptyList<Any>(), shown(hasText("PDF 打开失败")))
        val pages = shown(page)
        // Page nodes carry descriptions numbered from 1, and the three expected match the PDF's
        // Count 3.
        assertEquals(listOf("PDF 第 1 页", "PDF 第 2 页", "PDF 第 3 页"), pages.map { it.config[SemanticsProperties.ContentDescription].single() })
        // Each page keeps its MediaBox's width to height (300x200, 400x100, the parent's 400x200).
        pages.zip(listOf(1.5f, 4f, 2f)) { node, ratio -> assertEquals(ratio, node.size.width.toFloat() / node.size.height, 0.02f) }
    }

    /** Taps the picker's upload button and answers the system file picker with [name]. */
    private fun pickFile(name: String, mime: String, bytes: ByteArray) {
        // Written under cache/picked, where PickedFiles finds it by the URI's last path segment.
        val file = File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // Registers the provider under AUTHORITY so the resolver can answer queries for the picked
        // URI; mime is a shared companion field, so each call sets it before the app asks for the
        // type.
        Robolectric.buildContentProvider(PickedFiles::class.java).create(PickedFiles.AUTHORITY)
        PickedFiles.mime = mime
        val uri = Uri.parse("content://${PickedFiles.AUTHORITY}/${file.name}")
        // The provider answers the name and size; the content reaches the app as a stream.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // The upload tap starts the picker activity for a result; settle lets it launch before it
        // is answered.
        tap("上传 PDF")
        settle()
        onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /** The document provider a system file picker would answer with. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Maps a URI to the file pickFile wrote, using only its last path segment.
         */
        private fun file(uri: Uri) = File(context!!.cacheDir, "picked/${uri.lastPathSegment}")
        /**
         * Answers any query with one row of display name and size taken from that file;
         * projection, selection and order arguments are ignored.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
        /**
         * Returns whatever pickFile last set, so the app sees text/plain for the refused upload
         * and application/pdf otherwise.
         */
        override fun getType(uri: Uri) = mime
        /**
         * Read-only: insert returns null and delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        companion object {
            const val AUTHORITY = "top.role.test.picked"
            /**
             * Mutable and shared by every instance, so a test must set it before the app reads the
             * type.
             */
            var mime = "application/pdf"
        }
    }

    private companion object {
        /** Three pages: 300x200, 400x100 (a box not at the origin) and one that takes its parent's 400x200. */
        val PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n" +
            "2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3/MediaBox[0 0 400 200]>>endobj\n" +
            "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]>>endobj\n" +
            "4 0 obj<</Type /Page /Parent 2 0 R /MediaBox [ 50 20 450 120 ]>>endobj\n" +
            "5 0 obj<</Type/Page/Parent 2 0 R>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()
    }
}
