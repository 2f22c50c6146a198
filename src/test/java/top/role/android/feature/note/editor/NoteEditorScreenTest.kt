/*
 * Renders NoteEditorScreen on its own with a fixed NoteEditorUiState and callbacks that record
 * what they receive, then checks both the text shown and which callbacks fired in what order. The
 * state never changes when a callback fires, so the first test puts an AI suggestion in its state
 * from the start, and a click only proves the matching callback was called. A RuleChain registers
 * ComponentActivity with Robolectric's package manager before the compose rule launches it, and
 * the screen is fixed to phone size so the AI chips are on screen without scrolling.
 */
package top.role.android.feature.note.editor

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import top.role.android.core.data.note.ai.NoteAiMode

/** The editor screen shows the view model's state and hands its actions out. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: the AI chips sit in a horizontal row inside the vertical scroll, which
// performScrollTo does not scroll for them.
@Config(qualifiers = "w411dp-h891dp")
class NoteEditorScreenTest {
    /**
     * Kept as a plain field rather than its own rule, so that it runs inside the RuleChain after
     * hostActivity.
     */
    private val compose = createComposeRule()

    // The build merges no ui-test manifest, so the host activity the compose rule launches is
    // registered with Robolectric's package manager first.
    private val hostActivity = object : TestWatcher() {
        // Runs before the inner compose rule starts, so the activity is known when the rule
        // launches it.
        override fun starting(description: Description) {
            val app = ApplicationProvider.getApplicationContext<Application>()
            val component = ComponentName(app, ComponentActivity::class.java)
            val packages = shadowOf(app.packageManager)
            // Registers the activity if it is missing and gives it a main launcher intent filter.
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
        }
    }

    /**
     * outerRule(hostActivity).around(compose) makes hostActivity's starting run before the compose
     * rule sets anything up.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(hostActivity).around(compose)

    @Test
    fun editingShowsTitleBodyAiToolbarAndSuggestionActions() {
        // Each callback appends a tag, so the list records the order of the clicks.
        val calls = mutableListOf<String>()
        compose.setContent {
            // Editing mode with aiSuggestion already set shows the suggestion panel and its
            // actions without any callback changing the state.
            NoteEditorScreen(
                state = NoteEditorUiState(
                    loading = false,
                    localNoteId = "n1",
                    title = "周末",
                    text = "去了公园",
                    mode = NoteEditorMode.Editing,
                    aiSuggestion = "去了公园。",
                    aiSuggestionMode = NoteAiMode.Polish,
                ),
                onTitleChange = { calls += "title:$it" },
                onRichContentChange = {},
                onChecklistChange = { _, _ -> },
                onPinnedChange = { calls += "pin:$it" },
                onStartEditing = {},
                onFinishEditing = { calls += "finish" },
                onRunAi = { calls += "ai:$it" },
                onReplaceTextWithAi = { calls += "replace" },
                onAppendAiToText = { calls += "append" },
                onUseAiAsTitle = { calls += "title-ai" },
                onDismissAiSuggestion = { calls += "dismiss" },
                onAddImage = {},
                onRetryImageUpload = {},
                onRemoveImage = {},
                onUseRemoteConflict = {},
                onKeepLocalConflict = {},
                onBack = {},
                onSetDayKey = {},
            )
        }
        compose.onNodeWithText("周末").assertExists()
        compose.onNodeWithText("去了公园").assertExists()
        // onRunAi records the mode's name, so this click adds "ai:Polish".
        compose.onNodeWithText("润色").performClick()
        compose.onNodeWithText("去了公园。").assertExists()
        // The replace action sits below the suggestion, so it is scrolled to first.
        compose.onNodeWithText("替换正文").performScrollTo().performClick()
        // The save button is wired to onFinishEditing and records "finish".
        compose.onNodeWithText("保存").performClick()
        // The exact list also proves that no other callback, such as a title change, fired.
        assertEquals(listOf("ai:Polish", "replace", "finish"), calls)
    }

    @Test
    fun readingShowsTheNoteAndOffersEdit() {
        // The state leaves mode at its default here, which the screen shows as reading.
        var started = false
        compose.setContent {
            NoteEditorScreen(
                state = NoteEditorUiState(loading = false, localNoteId = "n1", title = "周末", text = "去了公园"),
                onTitleChange = {}, onRichContentChange = {}, onChecklistChange = { _, _ -> },
                onPinnedChange = {}, onStartEditing = { started = true }, onFinishEditing = {},
                onRunAi = {}, onReplaceTextWithAi = {}, onAppendAiToText = {}, onUseAiAsTitle = {},
                onDismissAiSuggestion = {}, onAddImage = {}, onRetryImageUpload = {}, onRemoveImage = {},
                onUseRemoteConflict = {}, onKeepLocalConflict = {}, onBack = {}, onSetDayKey = {},
            )
        }
        // With this state the screen shows the 仅本地 label along with the title and body.
        compose.onNodeWithText("仅本地").assertExists()
        compose.onNodeWithText("周末").assertExists()
        compose.onNodeWithText("去了公园").assertExists()
        compose.onNodeWithContentDescriptionEdit().performClick()
        assertEquals(true, started)
    }

    /**
     * Finds the edit button by its content description.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onNodeWithContentDescriptionEdit() =
        onNode(androidx.compose.ui.test.hasContentDescription("编辑"))
}
