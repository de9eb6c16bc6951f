/*
 * Robolectric UI tests start MainActivity, drive the main screen by visible text, and then check
 * both the screen and the saved book file. Helpers click, find and type by label, read
 * desk-book-v1.json from filesDir, and answer the system's document pickers with files in target/.
 * The h2000dp qualifier gives a screen 2000dp tall, so the LazyColumn composes every row and nodes
 * are found without scrolling.
 */
package store.tastyplay.banquetdesk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The jobs of the main screen, through MainActivity as the user starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun gone(text: String) = rule.onNodeWithText(text).assertDoesNotExist()
    /**
     * The book file as saved on disk, to check that a change was stored and not only shown.
     */
    private fun stored() = JSONObject(File(rule.activity.filesDir, "desk-book-v1.json").readText())
    private fun createEvent(title: String, date: String) {
        rule.onNodeWithText("Название события").performTextInput(title)
        rule.onNodeWithText("Дата, ГГГГ-ММ-ДД").performTextInput(date)
        click("Создать")
    }
    private fun openDemo() { click("Добавить пример DEMO"); click("Открыть") }

    /** Answers the system's document picker with a file of target/. */
    private fun pick(action: String, file: File) {
        // Takes the intent the launcher started, checks its action and returns RESULT_OK with the
        // file's uri, which runs the launcher's callback.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
    /**
     * Writes and imports finish on coroutines, so results are polled for up to five seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun createsEventAndShowsTheModelsMessage() {
        // Month 13 fails the model's date rule, so the message appears and nothing is stored.
        createEvent("Свадьба", "2026-13-01")
        shows("Дата в формате ГГГГ-ММ-ДД")
        // Only the date is replaced; the title typed before is still in its field.
        rule.onNodeWithText("Дата, ГГГГ-ММ-ДД").performTextReplacement("2026-12-31")
        click("Создать")
        shows("Свадьба")
        shows("2026-12-31 · Всего гостей: 0")
        assertEquals("Свадьба", stored().eventRows().single().getString("title"))
    }

    @Test fun demoCardOpensItsGuestsAndGoesBack() {
        click("Гости")
        shows("Сначала создайте событие во вкладке «События».")
        click("События")
        click("Добавить пример DEMO")
        // Card lines for the DEMO sample, checked before it is opened.
        shows("Подтвердили: 3 · Без стола: 0")
        shows("Столов: 2 · Мест: 4")
        click("Открыть")
        rule.onNodeWithText("Гости").assertIsSelected()
        shows("DEMO Анна")
        shows("Подтвердил · DEMO Стол 2")
        click("Выбрать другое событие")
        rule.onNodeWithText("События").assertIsSelected()
    }

    @Test fun deletesEventAfterConfirm() {
        click("Добавить пример DEMO")
        click("Удалить")
        click("Удалить событие")
        gone("DEMO · Банкет друзей")
        assertEquals(0, stored().eventRows().size)
    }

    @Test fun addsAndEditsGuestAndRefusesSeatingUnconfirmed() {
        openDemo()
        click("Добавить гостя")
        rule.onNodeWithText("Имя").performTextInput("Ева")
        click("DEMO Стол 2")
        click("Сохранить")
        // Ева is still PENDING, so choosing a table is refused, and the dialog stays open for the
        // status change.
        shows("Рассаживать можно только подтвердивших гостей за существующие столы")
        click("Подтвердил")
        click("Сохранить")
        shows("Ева")
        // Ева's edit button is expected at index 5, after the five sample guests.
        rule.onAllNodesWithText("Изм.")[5].performClick()
        rule.onNodeWithText("Объём, мл").performTextReplacement("1250")
        rule.onNodeWithText("Напиток").performTextInput("Сок")
        click("Сохранить")
        // 1250 ml is shown in litres with a decimal comma.
        shows("Напиток: Сок · 1,25 л")
        assertEquals(6, stored().eventRows().single().guests().size)
    }

    @Test fun emptyGuestListShowsNoticeAfterDelete() {
        createEvent("Ужин", "2026-12-31")
        click("Открыть")
        shows("В этом списке пока нет гостей.")
        click("Добавить гостя")
        rule.onNodeWithText("Имя").performTextInput("Ева")
        click("Сохранить")
        click("Удал.")
        click("Удалить гостя")
        shows("В этом списке пока нет гостей.")
        assertEquals(0, stored().eventRows().single().guests().size)
    }

    @Test fun tablesAreAddedEditedAndKeptWhileGuestsSit() {
        openDemo()
        click("Столы")
        // The first DEMO table is full before Стол 3 exists.
        shows("Занято 2 из 2 · Свободно 0")
        click("Добавить стол")
        rule.onNodeWithText("Название стола").performTextInput("Стол 3")
        // 51 is above the 1–50 range, so the model refuses it.
        rule.onNodeWithText("Мест, 1–50").performTextInput("51")
        click("Сохранить")
        shows("Число вне диапазона: capacity")
        rule.onNodeWithText("Мест, 1–50").performTextReplacement("8")
        click("Сохранить")
        shows("Занято 0 из 8 · Свободно 8")
        // Index 0 is a table with seated guests, so its delete is refused; index 2 is the new Стол
        // 3.
        rule.onAllNodesWithText("Удалить")[0].performClick()
        click("Удалить стол")
        shows("Сначала пересадите гостей или снимите назначение этого стола")
        rule.onAllNodesWithText("Удалить")[2].performClick()
        click("Удалить стол")
        gone("Стол 3")
        assertEquals(2, stored().eventRows().single().tables().size)
    }

    @Test fun oneQueryFiltersEventsGuestsAndTables() {
        click("Добавить пример DEMO")
        createEvent("Ужин", "2026-12-31")
        // Lower-case demo finds DEMO titles, and later анна finds Анна, because the match ignores
        // case.
        rule.onNodeWithText("Поиск").performTextInput("demo")
        gone("Ужин")
        click("Открыть")
        rule.onNodeWithText("Поиск").performTextReplacement("анна")
        shows("DEMO Анна")
        gone("DEMO Борис")
        click("Столы")
        rule.onNodeWithText("Поиск").performTextReplacement("2")
        shows("DEMO Стол 2")
        gone("DEMO Стол 1")
    }

    @Test fun backsUpAndRestoresTheBook() {
        click("Добавить пример DEMO")
        // Temp files go in target/, a path relative to the test's working directory.
        val copy = File.createTempFile("copy", ".json", File("target"))
        click("Сохранить копию")
        pick(Intent.ACTION_CREATE_DOCUMENT, copy)
        waitFor("Файл сохранён")
        click("Удалить")
        click("Удалить событие")
        click("Открыть копию")
        // A kind other than the book's is rejected, and the current book is kept.
        pick(Intent.ACTION_OPEN_DOCUMENT, File.createTempFile("bad", ".json", File("target")).apply { writeText("""{"schema":1,"kind":"other","events":[]}""") })
        waitFor("Копия не подходит или повреждена. Текущая книга сохранена.")
        click("Открыть копию")
        pick(Intent.ACTION_OPEN_DOCUMENT, copy)
        waitFor("Заменить всю книгу?")
        click("Заменить книгу")
        shows("DEMO · Банкет друзей")
        assertEquals("DEMO · Банкет друзей", stored().eventRows().single().getString("title"))
    }

    @Test fun bookIsKeptAfterRestart() {
        click("Добавить пример DEMO")
        // Recreating the activity builds the screen again, and the sample must still be there.
        rule.activityRule.scenario.recreate()
        shows("DEMO · Банкет друзей")
    }

    @Test fun unreadableBookLocksEditsButBacksUpItsBytes() {
        // Bytes that are not JSON make the book unreadable.
        val bytes = "{ not json".toByteArray()
        File(rule.activity.filesDir, "desk-book-v1.json").writeBytes(bytes)
        rule.activityRule.scenario.recreate()
        shows("Книга не прочитана. Исходный файл сохранён; изменения заблокированы. Сохраните копию и напишите в поддержку.")
        rule.onNodeWithText("Добавить пример DEMO").assertIsNotEnabled()
        rule.onNodeWithText("Создать").assertIsNotEnabled()
        val copy = File.createTempFile("locked", ".json", File("target"))
        click("Сохранить копию")
        pick(Intent.ACTION_CREATE_DOCUMENT, copy)
        waitFor("Файл сохранён")
        // The backup holds the exact bytes, and the original file is left untouched.
        assertArrayEquals(bytes, copy.readBytes())
        assertArrayEquals(bytes, File(rule.activity.filesDir, "desk-book-v1.json").readBytes())
    }
}
