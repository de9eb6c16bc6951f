// Stand-in for Android's PDF renderer under Robolectric, which has no implementation of PdfDocument.
// It keeps each page's size and the text drawn on its canvas with its position and size, and
// writeTo hands the pages on to Apache PDFBox with Debian's DejaVu Sans Condensed, so Cyrillic shows.
package stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class Line(val text: String, val x: Float, val y: Float, val size: Float)
    private class PageCanvas : Canvas() {
        val lines = mutableListOf<Line>()
        /**
         * Only drawText is recorded, and only the Paint's text size is kept. Typeface, colour and
         * alignment are dropped, as are shapes and bitmaps, all of which Android's PdfDocument
         * renders onto the page.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            lines += Line(text, x, y, paint.textSize)
        }
    }
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, List<Line>>>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page =
        PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(PageCanvas(), info)

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += page.info to (page.canvas as PageCanvas).lines
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { document ->
            val font = PDType0Font.load(document, File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed.ttf"))
            for ((info, lines) in pages) {
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat()))
                document.addPage(page)
                PDPageContentStream(document, page).use { content ->
                    for (line in lines) {
                        content.beginText()
                        content.setFont(font, line.size)
                        // Android measures y down from the top, PDF up from the bottom.
                        content.newLineAtOffset(line.x, info.pageHeight - line.y)
                        content.showText(line.text)
                        content.endText()
                    }
                }
            }
            document.save(out)
        }
    }
}
