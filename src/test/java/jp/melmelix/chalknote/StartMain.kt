/*
 * Prints the first screen's semantics texts and renders a picture of it. Content descriptions are
 * printed in square brackets, editable field texts in angle brackets and plain texts bare, in
 * depth-first tree order.
 */
package jp.melmelix.chalknote

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part, as Android would do it: starts the real MainActivity under Robolectric, prints
 * the texts of its first screen and writes a picture of it to target/start.png. Run it with
 * `mvn -B test -Dtest=StartMain`; the default test run leaves it out, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits until composition and pending effects are idle, so the screen has its loaded state
        // before the tree is read.
        rule.waitForIdle()
        // The unmerged tree keeps every child node, so texts merged into buttons are printed one
        // by one.
        printTexts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            // The bitmap is sized to the decor view and drawn on the UI thread, where the view may
            // be touched.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value 100 has no effect.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Picture: target/start.png")
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("<$it>") }
        node.children.forEach { printTexts(it) }
    }
}
