/*
 * Plain JUnit tests of the model's rules and the DeskKit helpers; they check CSV output with
 * Apache Commons CSV and each refusal by its IllegalArgumentException message.
 */
package store.tastyplay.banquetdesk

import org.apache.commons.csv.CSVFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The model's rules and the DeskKit helpers that its CSV and labels rest on. */
class ModelTest {
    /**
     * Runs block, asserts that it throws IllegalArgumentException, and returns the message.
     */
    private fun message(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message

    @Test fun csvQuotesCommasAndQuotesForAReader() {
        val names = listOf("Иванов, Пётр", "Анна \"Ася\"", "Вера")
        var event = newBanquet("Ужин", "2026-12-31")
        names.forEach { event = withGuest(event, BanquetGuest(deskId(), it, "PENDING", "", "", "", 0)) }
        val rows = CSVFormat.DEFAULT.parse(banquetCsv(event).inputStream().reader()).records
        // A comma and doubled quotes survive a standard CSV reader; drop(1) skips the header.
        assertEquals(names, rows.drop(1).map { it[2] })
        // Вера's row still has all eight columns.
        assertEquals(8, rows[3].size())
    }

    @Test fun volumeLabelsUseLitresFromOneThousand() {
        assertEquals("999 мл", volumeLabel(999))
        assertEquals("1 л", volumeLabel(1000))
        assertEquals("1,25 л", volumeLabel(1250))
    }

    @Test fun eventRulesGiveTheirMessages() {
        val event = newBanquet("Ужин", "2026-12-31")
        val table = BanquetTable(deskId(), "Стол 1", 1)
        val seated = withTable(event, table)
        // February 30 is not a real date, so the pattern alone does not let it pass.
        assertEquals("Дата в формате ГГГГ-ММ-ДД", message { newBanquet("Ужин", "2026-02-30") })
        // Table names are compared without case.
        assertEquals("Названия столов должны различаться", message { withTable(seated, BanquetTable(deskId(), "стол 1", 2)) })
        val anna = withGuest(seated, BanquetGuest(deskId(), "Анна", "YES", table.id, "", "", 0))
        // A capacity of 1 leaves no seat for a second confirmed guest.
        assertEquals("За столом «Стол 1» не хватает мест", message { withGuest(anna, BanquetGuest(deskId(), "Борис", "YES", table.id, "", "", 0)) })
        assertEquals("Для объёма укажите название напитка", message { withGuest(event, BanquetGuest(deskId(), "Вера", "NO", "", "", "", 250)) })
    }
}
