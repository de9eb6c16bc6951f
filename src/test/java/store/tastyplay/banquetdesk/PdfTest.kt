/*
 * Checks that banquetPdf gives output PDFBox can load back. The demo report must carry its
 * Cyrillic title, table, guest and demo-notice text, all on A4 pages, and a banquet of eighty
 * guests must run past the first page with the last guest still printed.
 */
package store.tastyplay.banquetdesk

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** banquetPdf as the PdfDocument stand-in writes it, read back with PDFBox. */
@RunWith(RobolectricTestRunner::class)
class PdfTest {
    @Test fun demoReportHoldsItsTextOnA4Pages() {
        Loader.loadPDF(banquetPdf(builtinBanquetDemo(), demo = true)).use { pdf ->
            val text = PDFTextStripper().getText(pdf)
            listOf("DEMO · Банкет друзей", "СТОЛ: DEMO Стол 1", "DEMO Анна", "DEMO - не реальное мероприятие").forEach {
                assertTrue(it, text.contains(it))
            }
            // 595 by 842 points is A4 in PDF units, so every page must have that size, not just
            // the first.
            pdf.pages.forEach { assertEquals(595f to 842f, it.mediaBox.width to it.mediaBox.height) }
        }
    }

    @Test fun longGuestListRunsOntoMorePages() {
        var event = newBanquet("Большой банкет", "2026-12-31")
        repeat(80) { event = withGuest(event, BanquetGuest(deskId(), "Гость $it", "YES", "", "", "", 0)) }
        Loader.loadPDF(banquetPdf(event)).use { pdf ->
            assertTrue(pdf.numberOfPages > 1)
            // Guests are numbered 0 to 79, so this checks that the last one added reached the
            // output.
            assertTrue(PDFTextStripper().getText(pdf).contains("Гость 79"))
        }
    }
}
