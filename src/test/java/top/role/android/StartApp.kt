package top.role.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.role.backend.BackendServer

/**
 * The start command (not one of the tests `mvn test` runs; its name matches no test pattern):
 *
 *     mvn -B -ntp -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dseed=stubs/backend/seed/example.json
 *
 * Starts the backend stand-in with the seed file, points the app at it (toprole.backend.url),
 * launches MainActivity under Robolectric, lets it settle, prints the text on screen (the Compose
 * semantics tree) and saves a screenshot to -Dscreenshot (default target/start.png). Relative
 * paths are taken from the project root.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    // Surefire runs in app/; the project root is the directory holding stubs/.
    private val root = File("").absoluteFile.let { if (File(it, "stubs").isDirectory) it else it.parentFile }

    private fun file(path: String) = File(path).let { if (it.isAbsolute) it else File(root, path) }

    @Test
    fun start() {
        val seed = file(System.getProperty("seed") ?: "stubs/backend/seed/example.json")
        BackendServer(seed.toPath()).start().use { server ->
            System.setProperty("toprole.backend.url", server.url)
            println("Backend stand-in at ${server.url} with ${seed.path}")
            val intent = Intent().setClassName(ApplicationProvider.getApplicationContext(), "top.role.android.MainActivity")
            ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
                // Settle: local room lookup, session check and the first remote reads run off the
                // main thread; each pass lets their results reach the screen.
                repeat(30) {
                    Thread.sleep(100)
                    compose.waitForIdle()
                }
                println(compose.onRoot(useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
                val shot = file(System.getProperty("screenshot") ?: "target/start.png")
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    shot.parentFile?.mkdirs()
                    shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${shot.path}")
            }
        }
    }
}
