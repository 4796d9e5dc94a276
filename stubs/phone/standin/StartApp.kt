/*
 * The start: launches App and MainActivity under Robolectric (the phone) against the stand-in
 * server, starts the services the app asks for, saves target/screen.png and prints the texts on
 * the screen. Run it with: mvn -B test -Dtest=StartApp
 */
package standin

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import pro.obvirio.app.MainActivity

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = Phone.server

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        Phone.runRequestedServices()
        rule.waitForIdle()
        val png = File("target/screen.png")
        png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("stand-in server: ${server.base}")
        println("screen saved to ${png.absolutePath}; texts on it:")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { n -> println("  " + n.config[SemanticsProperties.Text].joinToString(" ")) }
    }
}
