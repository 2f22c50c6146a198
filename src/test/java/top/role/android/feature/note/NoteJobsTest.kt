/*
 * Drives the note features end to end through the composed UI: each test launches the app from a
 * seed with one user, then clicks and types by visible text or content description and waits for
 * the screens to show the expected result. The private helpers chain into flows: writeNewNote
 * opens a blank note and fills title and body, save clicks save and waits for the edit icon that
 * reading mode shows, and saveAndOpenLibrary adds going back and opening the library from the Day
 * home. writeNewNote leaves the editor open, so a save has to follow before the library can be
 * reached.
 */
package top.role.android.feature.note

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import top.role.android.testing.AppTest
import java.time.Duration
import java.time.LocalDate

/** In the guest room: the Day home, writing a note, the AI assist, the library. */
class NoteJobsTest : AppTest() {
    /**
     * The seed holds one user and no notes, so every note a test later expects has been written
     * through the UI.
     */
    private val seed = """{"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}]}"""

    /**
     * Searches the unmerged tree so text inside merged rows can still be matched, and clicks the
     * first match.
     */
    private fun click(text: String) =
        awaitNodes(hasText(text), useUnmergedTree = true)[0].performClick()

    private fun clickDescribed(description: String) =
        awaitNodes(hasContentDescription(description))[0].performClick()

    private fun waitForDescribed(description: String) =
        awaitNodes(hasContentDescription(description))

    /** Saves the open note and waits until it is stored: the editor is back in reading mode (编辑). */
    private fun save() {
        click("保存")
        waitForDescribed("编辑")
    }

    /**
     * Polls for up to 10 seconds until no node shows the text; a removal that never happens fails
     * by timeout.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }

    /** Opens 素材 (a new note), types [title] and [body]; stays in the editor. */
    private fun writeNewNote(title: String, body: String) {
        click("素材")
        waitForText("标题")
        // The editor's two set-text nodes come in order: index 0 is the title and index 1 the
        // body.
        val fields = awaitNodes(hasSetTextAction(), count = 2)
        fields[0].performTextInput(title)
        fields[1].performTextInput(body)
    }

    private fun saveAndOpenLibrary() {
        save()
        clickDescribed("返回")
        // The library is reached by tapping the Day home's line about local diaries;
        // performScrollTo brings it into view first.
        awaitNode(hasText("本地日记已按当前日期展示", substring = true)).performScrollTo().performClick()
        waitForText("全部日记和素材")
    }

    @Test
    fun dayHomeShowsTheCalendarAndTodaysDiary() {
        launch(seed)
        clickDescribed("展开月历")
        val today = LocalDate.now()
        // monthValue is an Int, so the header is matched without zero padding, e.g. year followed
        // by 年 and then 3月 for March.
        waitForText("${today.year}年${today.monthValue}月")
        waitForDescribed("新建日记")
        click("日记")
        waitForText("标题")
        // Only the body (index 1) is typed here; the title stays empty.
        awaitNodes(hasSetTextAction(), count = 2)[1].performTextInput("今天的日记")
        save()
        clickDescribed("返回")
        waitForDescribed("阅读日记")
    }

    @Test
    fun newNoteIsSavedAndListedInTheLibrary() {
        launch(seed)
        writeNewNote("公园散步", "今天天气很好")
        saveAndOpenLibrary()
        waitForText("公园散步")
        waitForText("今天天气很好")
    }

    @Test
    fun aiAssistPolishesTheBodyAndTheUserAppliesIt() {
        launch(seed)
        writeNewNote("周末", "今天   去了公园")
        // Robolectric's clock starts near zero: move it past runAi's one-second throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitNode(hasText("润色")).performScrollTo().performClick()
        // The expected polish collapses the run of spaces to one and adds a full stop, so "今天
        // 去了公园" becomes "今天 去了公园。".
        waitForText("今天 去了公园。", substring = true)
        awaitNode(hasText("替换正文")).performScrollTo().performClick()
        // The replace action disappearing shows that the suggestion panel closed after it was
        // applied.
        waitGone("替换正文")
        saveAndOpenLibrary()
        waitForText("今天 去了公园。", substring = true)
    }

    @Test
    fun libraryArchivesRestoresAndDeletesANote() {
        launch(seed)
        writeNewNote("旧清单", "牛奶")
        saveAndOpenLibrary()
        waitForText("旧清单")
        // The archive icon, matched by content description, takes the note off the recent list;
        // the 归档 tab then lists it, and unarchiving takes it off that tab again.
        clickDescribed("归档")
        waitGone("旧清单")
        click("归档")
        waitForText("旧清单")
        clickDescribed("取消归档")
        waitGone("旧清单")
        click("最近")
        waitForText("旧清单")
        // The row's delete is an icon with a content description, so click("删除") below hits the
        // text button of the confirmation dialog.
        clickDescribed("删除")
        waitForText("确定删除「旧清单」？")
        click("删除")
        waitGone("旧清单")
    }

    @Test
    fun secretHintFromTheTemplatesIsAppendedToAPinnedNote() {
        launch(seed)
        awaitNode(hasText("本地日记已按当前日期展示", substring = true)).performScrollTo().performClick()
        waitForText("全部日记和素材")
        clickDescribed("模板")
        // The 我的小暗号 template opens a prompt with one input field.
        click("我的小暗号")
        waitForText("输入一")
        awaitNodes(hasSetTextAction())[0].performTextInput("邮箱")
        // !hasSetTextAction keeps the match off any text field that also shows these words,
        // leaving the append button.
        awaitNode(hasText("追加到我的小暗号") and !hasSetTextAction()).performScrollTo().performClick()
        waitGone("输入一")
        waitForText("用提示代替密码", substring = true)
        clickDescribed("返回")
        waitForText("全部日记和素材")
        // Back in the library, the pinned hint note now contains the typed 邮箱.
        waitForText("邮箱", substring = true)
    }
}
