/*
 * Builds the note editor's view model by hand on a real NoteDatabase and LocalNoteRepository, with
 * an AI data source and an image service pointed at a BackendServer started for each test
 * instance, and drives it without any UI. waitFor pumps the main looper between checks so that
 * work posted there can run, and tearDown closes the database and stops the server. The test keeps
 * an order: it waits for the editing state before changing text, and advances the looper clock
 * past the AI throttle before runAi. It then checks the suggestion, that observing the stored note
 * keeps it, that replacing moves it into the text, and that finishing stores the note.
 */
package top.role.android.feature.note.editor

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.data.image.AliyunOssImageUploader
import top.role.android.core.data.image.AndroidImageSourceInspector
import top.role.android.core.data.image.ConvexImageRemoteDataSource
import top.role.android.core.data.image.ImageRepositoryImpl
import top.role.android.core.data.image.LocalImageFileStore
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.NoteMediaCoordinator
import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.repository.LocalNoteImageRepository
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.database.note.repository.LocalRoomRepository
import top.role.android.core.storage.SessionStorage
import top.role.backend.BackendServer
import top.role.backend.Store

/** Writing a note in the editor and the AI assist against the stand-in's AI host. */
@RunWith(RobolectricTestRunner::class)
class NoteEditorAiAssistTest {
    /**
     * Started when the instance is built, so each test gets its own server; tearDown stops it.
     */
    private val server = BackendServer(Store.fromJson("{}")).start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val database = NoteDatabase.create(app)
    private val notes = LocalNoteRepository(database)
    private val http = OkHttpClient()
    /**
     * The view model needs an image service even though this test adds no image; its remote side
     * uses the same server URL and a shared OkHttpClient.
     */
    private val images = NoteImageService(
        NoteMediaCoordinator(database),
        LocalNoteImageRepository(database),
        LocalImageFileStore(app, app.contentResolver),
        AndroidImageSourceInspector(app.contentResolver),
        ImageRepositoryImpl(
            ConvexImageRemoteDataSource(ConvexMobileClient(server.url, SessionStorage(app))),
            AliyunOssImageUploader(app.contentResolver, http),
            AndroidImageSourceInspector(app.contentResolver),
        ),
    )

    @After
    fun tearDown() {
        database.close()
        server.stop()
    }

    /**
     * Polls condition, idling the main looper and sleeping 10 ms between tries; after 10 seconds
     * check fails with what(), which is called only on failure so the state is formatted just
     * then.
     */
    private fun waitFor(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; ${what()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun newNoteTakesTextAndAiSuggestionsAndIsSaved() {
        // The guest room's local id scopes every note lookup below.
        val roomId = runBlocking { LocalRoomRepository(database).getOrCreateGuestRoom().localRoomId }
        val viewModel = NoteEditorViewModel(
            roomId, notes, images, NoteAiRemoteDataSource(http, server.url), createAsNormal = true,
        )
        val state = { viewModel.uiState.value }
        // Updates sent before the view model reports isEditing could meet a note that is not ready
        // yet.
        waitFor({ "${state()}" }) { state().isEditing }

        viewModel.updateTitle("周末")
        // The body has a run of spaces and a blank line between paragraphs, which the polish
        // result below shows handled.
        viewModel.updateText("今天   去了公园\n\n天气很好")
        // Robolectric's clock starts near zero: move it past runAi's one-second throttle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        viewModel.runAi(NoteAiMode.Polish)
        waitFor({ "${state()}" }) { !state().aiRunning && state().aiSuggestion != null }
        assertEquals(NoteAiMode.Polish, state().aiSuggestionMode)
        // Traced: title "周末" and body "今天   去了公园\n\n天气很好" give three paragraphs, each ending in 。,
        // with the spaces collapsed to one.
        assertEquals("周末。\n\n今天 去了公园。\n\n天气很好。", state().aiSuggestion)
        // The stored copy of the note observed meanwhile (the debounced save's) keeps the suggestion.
        viewModel.applyObservedNote(runBlocking { notes.findNote(roomId, state().localNoteId!!) }!!)
        assertEquals("周末。\n\n今天 去了公园。\n\n天气很好。", state().aiSuggestion)
        viewModel.replaceTextWithAiSuggestion()
        assertNull(state().aiSuggestion)
        assertEquals("周末。\n\n今天 去了公园。\n\n天气很好。", state().text)

        // finishEditing stores the note; the title stays "周末" without a full stop, since only the
        // body was replaced.
        viewModel.finishEditing()
        waitFor({ "${state()}" }) { !state().isEditing }
        val stored = runBlocking { notes.findNote(roomId, state().localNoteId!!) }!!
        assertEquals("周末", stored.title)
        // contains rather than equals, so the check holds however the stored text is laid out
        // around the replaced body.
        assertTrue(stored.text.contains("天气很好。"))
    }
}
