/*
 * Launches MainActivity under Robolectric on a 360 by 640 dp screen with native graphics. It
 * checks that the events tab is selected and the text "Банкет по делу" is present, then saves a
 * PNG of the whole screen.
 */
package store.tastyplay.banquetdesk

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start as a user starts the app: MainActivity, its first screen left in target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsEventsTab() {
        rule.onNodeWithText("События").assertIsSelected()
        rule.onNodeWithText("Банкет по делу").assertExists()
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        // The path is relative to the test's working directory, and opening the stream throws if
        // the target folder does not exist. The quality of 100 is ignored because PNG is lossless.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
