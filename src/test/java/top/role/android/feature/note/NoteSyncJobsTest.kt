package top.role.android.feature.note

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import top.role.android.core.database.NoteDatabase
import top.role.android.testing.AppTest
import top.role.backend.emptyResponse
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger

/**
 * Adopting guest notes, note sync and note picture upload, in the signed-in user's own room. Each test signs in a user of its own, as the pull checkpoint is kept per user in DataStore,
 * which outlives a test in the JVM. The seeded notes are day diaries (onlyDay), the notes the Day
 * home's month query lists.
 */
class NoteSyncJobsTest : AppTest() {
    private val today = LocalDate.now().toString()

    private fun seed(user: String, notes: String = "") = """{
        "users": [{"id": "$user", "phone": "13800000001", "name": "Ann"}],
        "notes": [$notes]
    }"""

    private fun remoteNote(owner: String, id: String, title: String, body: String, updatedAt: Long = 1000) = """{
        "id": "$id", "ownerId": "$owner", "clientKey": "ck_$id", "dayKey": "$today", "onlyDay": true,
        "title": "$title", "content": {"v": 1, "lines": [{"id": "l1", "runs": [{"id": "r1", "text": "$body"}]}]},
        "media": [], "pinned": false, "version": 1, "status": "active",
        "createdAt": $updatedAt, "updatedAt": $updatedAt, "mediaVersion": 0
    }"""

    /** The system reports the default network with or without internet, as the app's NetworkMonitor hears it. */
    private fun setOnline(online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
        settle()
    }

    private fun storedNote(title: String) = server.store.table("notes").first { it["title"]?.toString() == "\"$title\"" }

    /** Opens the seeded note 云端笔记 from the Day list, edits it and adds a picture from the system photo picker (a PNG file). */
    private fun addPictureToTheSeededNote() {
        waitForRecentNote("云端笔记")
        click("云端笔记")
        awaitNodes(hasContentDescription("编辑"))[0].performClick()
        awaitNodes(hasContentDescription("选择图片"))[0].performClick()
        val picture = File(app.cacheDir, "picked.png").apply { writeBytes(Base64.getDecoder().decode(ONE_PIXEL_PNG)) }
        onActivity { activity ->
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
    }

    /** The lifecycle operations the app has queued for the server, in its own note.db. */
    private fun queuedOperations() = NoteDatabase.create(app).run {
        try {
            openHelper.readableDatabase.query("SELECT COUNT(*) FROM local_note_operations").use { it.moveToFirst(); it.getInt(0) }
        } finally {
            close()
        }
    }

    private fun noteImageRecorded(user: String) =
        server.store.table("images").find { it["ownerId"]?.toString() == "\"$user\"" && it["scene"]?.toString() == "\"note\"" }.isNotEmpty()

    /** Moves the compose clock past AppRoot's 1.5 s debounce of local revisions, which starts a room sync. */
    private fun sync() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.mainClock.advanceTimeBy(2_000)
    }

    /** Waits, with the app's looper running, for [text] in the Day list's recent notes (below the calendar). */
    private fun waitForRecentNote(text: String) {
        awaitNode(hasText("本地日记已按当前日期展示", substring = true)).performScrollTo()
        waitFor { sync(); compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun click(text: String) =
        awaitNodes(hasText(text), useUnmergedTree = true)[0].performClick()

    /** Saves the open note and waits until it is stored: the editor is back in reading mode (编辑). */
    private fun save() {
        click("保存")
        awaitNodes(hasContentDescription("编辑"))
    }

    @Test
    fun seededRemoteNoteShowsOnTheDayListAndANewNoteIsPushed() {
        launch(seed("u_sync_ann", remoteNote("u_sync_ann", "n_1", "云端笔记", "来自另一台设备")), userId = "u_sync_ann")
        click("素材")
        waitForText("标题")
        val fields = awaitNodes(hasSetTextAction(), count = 2)
        fields[0].performTextInput("本机笔记")
        fields[1].performTextInput("写在手机上")
        save()
        awaitNodes(hasContentDescription("返回"))[0].performClick()
        waitForRecentNote("云端笔记")
        waitFor { sync(); storedNote("本机笔记") != null }
    }

    @Test
    fun aStalePushConflictsAndTheEditorKeepsTheLocalVersion() {
        launch(seed("u_sync_bob", remoteNote("u_sync_bob", "n_1", "云端笔记", "原文")), userId = "u_sync_bob")
        waitForRecentNote("云端笔记")
        // Another device changes the note: the app's copy is now based on a stale version.
        server.store.table("notes").patch("n_1", mapOf("version" to 2L, "title" to "另一台设备改过"))
        click("云端笔记")
        awaitNodes(hasContentDescription("编辑"))[0].performClick()
        waitForText("保存")
        awaitNodes(hasSetTextAction(), count = 2)[1].performTextInput("本机改过")
        click("保存")
        waitFor { sync(); compose.onAllNodesWithText("发现同步冲突", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        click("发现同步冲突")
        waitForText("解决同步冲突")
        waitForText("另一台设备改过")
        click("保留本机版本")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("解决同步冲突").fetchSemanticsNodes().isEmpty() }
        waitFor { sync(); server.store.table("notes").get("n_1")?.get("version")?.toString() == "3" }
    }

    @Test
    fun changesMadeOfflineArePushedOnceOnlineAndAnArchivedNoteStaysArchivedAfterThePull() {
        launch(seed("u_sync_eve", remoteNote("u_sync_eve", "n_1", "旧清单", "牛奶")), userId = "u_sync_eve")
        waitForRecentNote("旧清单")
        setOnline(false)
        // Offline: archive the pulled note in the library, then write a new one.
        awaitNode(hasText("本地日记已按当前日期展示", substring = true)).performScrollTo().performClick()
        waitForText("全部日记和素材")
        waitForText("旧清单")
        // A note the server knows is archived by a queued operation, applied when the server confirms it.
        awaitNodes(hasContentDescription("归档"))[0].performClick()
        waitFor { queuedOperations() == 1 }
        awaitNodes(hasContentDescription("返回"))[0].performClick()
        click("素材")
        waitForText("标题")
        awaitNodes(hasSetTextAction())[0].performTextInput("离线笔记")
        save()
        awaitNodes(hasContentDescription("返回"))[0].performClick()
        sync()
        settle()
        assertNull(storedNote("离线笔记"))
        assertEquals("\"active\"", server.store.table("notes").get("n_1")?.get("status").toString())
        // Back online, both changes reach the stand-in.
        setOnline(true)
        waitFor { sync(); storedNote("离线笔记") != null && server.store.table("notes").get("n_1")?.get("status").toString() == "\"archived\"" }
        // Another device adds a note; the next pull merges it, and the archived note stays off the Day list.
        server.store.table("notes").insert(
            Json.parseToJsonElement(remoteNote("u_sync_eve", "n_2", "另一台设备写的", "你好", System.currentTimeMillis())).jsonObject,
        )
        backgroundAndForeground()
        waitForRecentNote("另一台设备写的")
        assertEquals(0, compose.onAllNodesWithText("旧清单", useUnmergedTree = true).fetchSemanticsNodes().size)
    }

    @Test
    fun guestNotesAreAdoptedIntoTheSignedInRoom() {
        launch("""{"users": [{"id": "u_sync_cat", "phone": "13800000003", "name": "Cat", "password": "secret-pass"}]}""")
        click("素材")
        waitForText("标题")
        awaitNodes(hasSetTextAction())[0].performTextInput("访客笔记")
        save()
        awaitNodes(hasContentDescription("返回"))[0].performClick()
        // Signs in from the discover tab's gate, with the password.
        click("发现")
        waitForText("登录后继续")
        awaitNode(hasText("登录") and hasClickAction()).performClick()
        click("使用密码登录")
        awaitText("手机号").performTextInput("13800000003")
        awaitText("密码").performTextInput("secret-pass")
        awaitNode(hasText("登录") and hasClickAction()).performClick()
        settle()
        if (compose.onAllNodesWithText("同意并继续").fetchSemanticsNodes().isNotEmpty()) click("同意并继续")
        waitFor { compose.onAllNodes(hasContentDescription("托养信箱 Hotbox")).fetchSemanticsNodes().isNotEmpty() }
        awaitNodes(hasContentDescription("托养信箱 Hotbox"))[0].performClick()
        waitForText("认领访客记录")
        waitForText("访客笔记")
        click("认领")
        waitFor { compose.onAllNodesWithText("已认领 1 条记录").fetchSemanticsNodes().isNotEmpty() }
        waitForText("没有待认领的访客记录")
        // Only the signed-in user's room syncs, so the adopted note reaches the stand-in.
        waitFor { sync(); storedNote("访客笔记") != null }
    }

    @Test
    fun aPictureAddedInTheEditorIsUploaded() {
        launch(seed("u_sync_dan", remoteNote("u_sync_dan", "n_1", "云端笔记", "原文")), userId = "u_sync_dan")
        addPictureToTheSeededNote()
        waitFor { sync(); noteImageRecorded("u_sync_dan") }
    }

    @Test
    fun aFailedPictureUploadIsRetriedOnTheNextSyncRequest() {
        launch(seed("u_sync_fay", remoteNote("u_sync_fay", "n_1", "云端笔记", "原文")), userId = "u_sync_fay")
        // Object storage refuses uploads until the test lets them through.
        val upload = server.routes.find("POST", "/oss/upload")!!
        val refused = AtomicInteger()
        server.routes.add("POST", "/oss/upload") { refused.incrementAndGet(); emptyResponse(503) }
        addPictureToTheSeededNote()
        waitFor { sync(); refused.get() > 0 }
        server.routes.add("POST", "/oss/upload", upload)
        backgroundAndForeground()
        waitFor { sync(); noteImageRecorded("u_sync_fay") }
    }

    private companion object {
        const val ONE_PIXEL_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
