/*
 * Robolectric tests of the report tab and its PDF and CSV exports, driven through MainActivity
 * with BillingStandIn set to owned or not owned. Each export is pressed, the create-document
 * picker is answered with a file in target/, and the written bytes are checked.
 */
package store.tastyplay.banquetdesk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.apache.commons.csv.CSVFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.BillingStandIn

/** The report tab and its PRO exports, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ExportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Ownership is reset after every test, so a paid test cannot leak into the next one.
     */
    @After fun unpaid() = BillingStandIn.setOwnedForTest(false)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun openReport() { click("Добавить пример DEMO"); click("Открыть"); click("Отчёт") }

    /** Presses an export and answers the create-document picker with a new file of target/. */
    private fun export(button: String, suffix: String): File {
        val file = File.createTempFile("export", suffix, File("target"))
        click(button)
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Export writes run on the IO dispatcher, so the test waits for the success line.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Файл сохранён")).fetchSemanticsNodes().isNotEmpty() }
        return file
    }

    @Test fun reportShowsTheEventAndExportsGuestsAsCsv() {
        BillingStandIn.setOwnedForTest(true)
        openReport()
        // Report lines name each table with its seated count and capacity.
        rule.onNodeWithText("СТОЛ: DEMO Стол 1 - 2 из 2 мест").assertExists()
        val rows = CSVFormat.DEFAULT.parse(export("CSV", ".csv").reader()).records
        // One header row plus the five sample guests.
        assertEquals(6, rows.size)
        // Column order: event title, date, guest name, status label, table name, menu, drink,
        // millilitres.
        assertEquals(listOf("DEMO · Банкет друзей", "2026-11-14", "DEMO Анна", "Подтвердил", "DEMO Стол 1", "Курица", "Вода", "250"), rows[1].toList())
    }

    @Test fun unpaidPdfShowsTheOfferAndWritesNothing() {
        openReport()
        click("PDF")
        assertEquals("PDF-отчёт — функция PRO", ShadowToast.getTextOfLatestToast())
        assertEquals("PRO", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // No picker was started, so nothing could be written.
        assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
    }

    @Test fun ownedPdfIsWritten() {
        BillingStandIn.setOwnedForTest(true)
        openReport()
        // Every PDF file begins with the bytes %PDF.
        assertEquals("%PDF", String(export("PDF", ".pdf").readBytes().copyOf(4)))
    }
}
