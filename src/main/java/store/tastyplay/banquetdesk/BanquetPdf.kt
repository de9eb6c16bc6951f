/*
 * Renders an event JSON object as an A4 PDF and returns its bytes. The bold title comes from the
 * event's "title" and is followed by the lines from banquetReportLines, each wrapped to the page
 * width. The nested newPage finishes the open page, starts the next one, draws the header and
 * footer, and resets y. wrap calls newPage whenever the next line would cross the bottom margin.
 * The document is closed in the finally block, even if the 120-page limit throws.
 */
package store.tastyplay.banquetdesk

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import java.io.ByteArrayOutputStream
import java.time.LocalDate

import org.json.JSONObject

@SuppressLint("UseKtx")
internal fun banquetPdf(event: JSONObject, demo: Boolean = false): ByteArray {
    val reportLines = banquetReportLines(event)
    val document = PdfDocument()
    val body = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11f; color = Color.rgb(51, 42, 55); typeface = Typeface.create("sans-serif", Typeface.NORMAL) }
    val title = Paint(body).apply { textSize = 17f; typeface = Typeface.create("sans-serif", Typeface.BOLD) }
    val footer = Paint(body).apply { textSize = 9f }
    val left = 38f; val right = 557f; val top = 62f; val bottom = 785f
    var page: PdfDocument.Page? = null
    var pageNo = 0; var y = 0f
    // Finishes the previous page first, because PdfDocument allows only one open page at a time.
    fun newPage() {
        page?.let(document::finishPage)
        pageNo++
        require(pageNo <= 120)
        // A4 page size in points
        page = document.startPage(
            PdfDocument.PageInfo.Builder(595, 842, pageNo).create())
        page!!.canvas.drawText(if (demo) "Банкет по делу - DEMO / вымышленные данные" else "Банкет по делу - сводка организатора", left, 29f, footer)
        page!!.canvas.drawText("${LocalDate.now()} | Страница $pageNo", left, 818f, footer)
        if (demo) page!!.canvas.drawText("DEMO - не реальное мероприятие", 350f, 818f, footer)
        y = top
    }
    fun wrap(line: String, paint: Paint) {
        var rest = line.replace('\r', ' ').replace('\t', ' ')
        // A blank line only advances y by 13 points as a gap.
        if (rest.isEmpty()) {
            if (y + 16f > bottom) newPage()
            y += 13f
            return
        }
        while (rest.isNotEmpty()) {
            if (y + 22f > bottom) newPage()
            // coerceAtLeast(1) keeps the loop moving when not even one character fits the
            // 519-point width.
            var count = paint.breakText(rest, true, right - left, null).coerceAtLeast(1)
            if (count < rest.length) {
                // Keeps a surrogate pair from being split across lines.
                if (count > 1 && rest[count - 1].isHighSurrogate()) count--
                val space = rest.lastIndexOf(' ', count - 1)
                // Breaks at a space only past half the fit: with count 40, a space at 25 wins, a
                // space at 10 doesn't.
                if (space > count / 2) count = space
            }
            page!!.canvas.drawText(rest.substring(0, count), left, y, paint)
            rest = rest.substring(count).trimStart()
            y += if (paint === title) 24f else 17f
        }
    }
    try {
        newPage(); wrap(event.getString("title"), title); y += 10f
        for (line in reportLines) wrap(line, body)
        // The last page must be finished before writeTo.
        page?.let(document::finishPage); page = null
        val bytes = ByteArrayOutputStream()
        document.writeTo(bytes)
        return bytes.toByteArray()
    } finally { document.close() }
}
