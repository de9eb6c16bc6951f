/*
 * Hosts the banquet desk screen: MainActivity installs ProUi, sets proShellContent as its content
 * and releases ProUi on destroy, while BanquetApp draws four tabs over one DeskBook. Every edit is
 * applied to a copy of the book inside store, so a requirement thrown by the model becomes the
 * on-screen message instead of a save. Exports and backups go through system document pickers
 * whose results are written on the IO dispatcher. Restores and deletes wait in remembered
 * MutableStates until DeskConfirm gets an answer, and the launchers, cards and dialogs all share
 * those states.
 */
package store.tastyplay.banquetdesk

import android.net.Uri
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Pairs ProUi.install with ProUi.release: install runs before the content is set, and release runs
 * before super.onDestroy.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProUi.install(this)
        setContent(content = proShellContent)
    }

    override fun onDestroy() {
        ProUi.release(this)
        super.onDestroy()
    }
}

/**
 * State here is held with remember, so it survives recomposition but not a recreate of the
 * activity; after a recreate a new DeskBook is built, and AppTest expects it to show the saved
 * events again.
 */
@Composable
fun BanquetApp() {
    val context = LocalContext.current
    val activity = LocalActivity.current as ComponentActivity
    val scope = rememberCoroutineScope()
    val book = remember { DeskBook(context, BanquetSeedProvider, BanquetBookValidator) }
    val tab = remember { mutableIntStateOf(0) }
    // Id of the open event; while it matches no row, tabs 1 to 3 show only a notice.
    val selectedId = remember { mutableStateOf<String?>(null) }
    // One search text filters the list of whichever tab is open.
    val query = remember { mutableStateOf("") }
    // Text of the create form; it is cleared only after a successful create.
    val title = remember { mutableStateOf("") }
    val date = remember { mutableStateOf("") }
    // Shared line for model refusals and file results; store clears it after a change passes.
    val message = remember { mutableStateOf<String?>(null) }
    // True while a restore import runs; it disables the restore button.
    val busy = remember { mutableStateOf(false) }
    // Imported book waiting for the replace confirmation; each removing value below is likewise a
    // pending delete that its DeskConfirm asks about.
    val restoring = remember { mutableStateOf<JSONObject?>(null) }
    val removingEvent = remember { mutableStateOf<JSONObject?>(null) }
    // A null editing value with its dialog flag set means the dialog adds a new item; the same
    // holds for tables.
    val editingGuest = remember { mutableStateOf<BanquetGuest?>(null) }
    val guestDialog = remember { mutableStateOf(false) }
    val removingGuest = remember { mutableStateOf<BanquetGuest?>(null) }
    val editingTable = remember { mutableStateOf<BanquetTable?>(null) }
    val tableDialog = remember { mutableStateOf(false) }
    val removingTable = remember { mutableStateOf<BanquetTable?>(null) }

    // Looked up among all events, not the filtered ones, so an open event stays open while the
    // query hides its card; an id that is gone gives null.
    val event = book.document.eventRows().find { it.getString("id") == selectedId.value }
    // Case-insensitive substring match; an empty query matches everything, because every string
    // contains the empty string.
    val matches = { text: String -> text.contains(query.value, ignoreCase = true) }
    val filteredEvents = book.document.eventRows().filter { matches(it.getString("title")) }
    // With no open event, the guest and table lists are empty.
    val filteredGuests = event?.guests().orEmpty().filter { matches(it.name) }
    val filteredTables = event?.tables().orEmpty().filter { matches(it.name) }

    // Every change goes through here: a failed require of the model shows its message and nothing
    // is saved; a failed save shows book.error.
    fun store(change: (JSONArray) -> Unit): Boolean = runCatching {
        // The result of book.save becomes the return value, so callers close a dialog or clear
        // fields only when the save went through.
        book.copy().also { change(it.getJSONArray("events")) }
    }.fold({ message.value = null; book.save(it) }, { message.value = it.message; false })
    // next runs inside store's runCatching, so a failed number parse or model rule inside it
    // becomes the message and a false result.
    fun storeEvent(next: () -> JSONObject) = store { rows ->
        val value = next()
        // Upsert by id: a row with the same id is replaced in place, otherwise index rows.length()
        // appends; with ids [a, b], a value with id b overwrites index 1 and one with id c goes to
        // index 2.
        rows.put((0 until rows.length()).firstOrNull { rows.getJSONObject(it).getString("id") == value.getString("id") } ?: rows.length(), value)
    }
    // A null uri means the picker was cancelled, and nothing happens; otherwise the message line
    // tells whether the write worked.
    fun write(uri: Uri?, bytes: () -> ByteArray) {
        if (uri != null) scope.launch {
            message.value = runCatching {
                // bytes() also runs on the IO dispatcher, so building a backup, PDF or CSV stays
                // off the main thread; a null stream from the resolver throws and gives the
                // failure message.
                withContext(Dispatchers.IO) { context.contentResolver.openOutputStream(uri)!!.use { it.write(bytes()) } }
            }.fold({ "Файл сохранён" }, { "Не удалось записать файл" })
        }
    }

    // The backup button is never disabled, so AppTest can copy out the bytes of an unreadable,
    // locked book.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        write(uri) { book.backup() }
    }
    // busy is set before the coroutine starts, so the disabled button blocks a second import;
    // importBanquetBook gets busy, restoring and message to report through.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) { busy.value = true; scope.launch { importBanquetBook(context, uri, busy, restoring, message) } }
    }
    // The event open when the result arrives is exported, and with none open nothing is written;
    // the second argument is true only for titles starting with DEMO, such as the built-in sample.
    val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        event?.let { write(uri) { banquetPdf(it, it.getString("title").startsWith("DEMO")) } }
    }
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        event?.let { write(uri) { banquetCsv(it) } }
    }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        // Storage errors and the message line stack above the tabs.
        if (book.error.isNotEmpty()) Text(book.error, color = MaterialTheme.colorScheme.error)
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        PrimaryTabRow(selectedTabIndex = tab.intValue) {
            // Tab indexes: 0 events, 1 guests, 2 tables, 3 report.
            listOf("События", "Гости", "Столы", "Отчёт").forEachIndexed { index, title ->
                Tab(selected = tab.intValue == index, onClick = { tab.intValue = index }, text = { Text(title) })
            }
        }
        OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text("Поиск") }, singleLine = true)
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tab 0 never needs an open event; the other tabs fall back to a notice without one.
            when {
                tab.intValue == 0 -> {
                    item {
                        Column {
                            OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text("Название события") })
                            OutlinedTextField(date.value, { date.value = it }, Modifier.fillMaxWidth(), label = { Text("Дата, ГГГГ-ММ-ДД") })
                            Row {
                                // Fields are cleared only when storeEvent returns true, so
                                // rejected input such as the date 2026-13-01 stays for correction;
                                // book.locked disables creating.
                                Button(onClick = { if (storeEvent { newBanquet(title.value, date.value) }) { title.value = ""; date.value = "" } }, enabled = !book.locked) {
                                    Text("Создать")
                                }
                                // Adds the built-in sample through the same upsert by id as a
                                // created event.
                                TextButton(onClick = { storeEvent(::builtinBanquetDemo) }, enabled = !book.locked, content = addDemoSampleLabel)
                            }
                            Row {
                                // Backup stays enabled even when the book is locked.
                                TextButton(onClick = { backupLauncher.launch("banquet-book.json") }) { Text("Сохранить копию") }
                                TextButton(onClick = { restoreLauncher.launch(arrayOf("application/json", "*/*")) }, enabled = !book.locked && !busy.value) {
                                    Text("Открыть копию")
                                }
                            }
                        }
                    }
                    // Rows are keyed by event id, so they keep their state across filtering; every
                    // row shares the null content type.
                    items(
                        filteredEvents.size,
                        key = EventItemKey({ it.getString("id") }, filteredEvents),
                        contentType = EventItemContentType(NullContentType, filteredEvents),
                        itemContent = EventItemCard(filteredEvents, book, selectedId, tab, removingEvent),
                    )
                }
                // Reached on tabs 1 to 3 when no event is open or its id is gone.
                event == null -> item(content = noEventsNotice)
                else -> {
                    item {
                        Text(event.getString("title"), style = MaterialTheme.typography.titleLarge)
                        FlowRow {
                            TextButton(onClick = { tab.intValue = 0 }, content = chooseOtherEventLabel)
                            when (tab.intValue) {
                                // Clearing the editing value before opening turns the dialog into
                                // a new-item form.
                                1 -> Button(onClick = { editingGuest.value = null; guestDialog.value = true }, enabled = !book.locked) { Text("Добавить гостя") }
                                2 -> Button(onClick = { editingTable.value = null; tableDialog.value = true }, enabled = !book.locked) { Text("Добавить стол") }
                                else -> {
                                    // ProUi.guard wraps both exports; ExportTest expects an unpaid
                                    // press to show a toast and the PRO offer without opening a
                                    // picker.
                                    TextButton(onClick = { ProUi.guard(activity, "PDF-отчёт") { pdfLauncher.launch("banquet-report.pdf") } }) { Text("PDF") }
                                    TextButton(onClick = { ProUi.guard(activity, "CSV") { csvLauncher.launch("banquet-guests.csv") } }) { Text("CSV") }
                                }
                            }
                        }
                    }
                    when (tab.intValue) {
                        1 -> {
                            // The notice goes before an items block of size 0, which adds no rows;
                            // the tables tab has no such notice.
                            if (filteredGuests.isEmpty()) item(content = noGuestsNotice)
                            items(
                                filteredGuests.size,
                                key = GuestItemKey({ it.id }, filteredGuests),
                                contentType = GuestItemContentType(NullContentType, filteredGuests),
                                itemContent = GuestItemCard(filteredGuests, event.tables(), book, editingGuest, guestDialog, removingGuest),
                            )
                        }
                        2 -> items(
                            filteredTables.size,
                            key = TableItemKey({ it.id }, filteredTables),
                            contentType = TableItemContentType(NullContentType, filteredTables),
                            itemContent = TableItemCard(filteredTables, event.guests().filter { it.status == "YES" }, book, editingTable, tableDialog, removingTable),
                        )
                        else -> items(banquetReportLines(event)) { Text(it) }
                    }
                }
            }
        }
    }

    // These remember calls have no keys and run when the dialog enters composition, so the fields
    // are seeded from editingGuest once per opening; closing removes them, and the next opening
    // seeds them again.
    if (event != null && guestDialog.value) {
        val guest = editingGuest.value
        val name = remember { mutableStateOf(guest?.name.orEmpty()) }
        // A new guest starts as PENDING, with volume "0" and no table.
        val status = remember { mutableStateOf(guest?.status ?: "PENDING") }
        val tableId = remember { mutableStateOf(guest?.tableId.orEmpty()) }
        val menu = remember { mutableStateOf(guest?.menu.orEmpty()) }
        val drink = remember { mutableStateOf(guest?.drink.orEmpty()) }
        val volume = remember { mutableStateOf(guest?.drinkMl?.toString() ?: "0") }
        DeskDialog(if (guest == null) "Новый гость" else "Гость", onDismiss = { guestDialog.value = false }, onSave = {
            if (storeEvent {
                    // Parsed inside storeEvent, so blank or non-integer text such as "1,25" shows
                    // this message and keeps the dialog open; "1250" gives 1250.
                    val ml = requireNotNull(volume.value.trim().toIntOrNull()) { "Неверное число: drinkMl" }
                    // An edit keeps the guest's id, so the upsert replaces that guest; text fields
                    // are trimmed, and withGuest applies the seating and drink rules.
                    withGuest(event, BanquetGuest(guest?.id ?: deskId(), name.value.trim(), status.value, tableId.value, menu.value.trim(), drink.value.trim(), ml))
                }) guestDialog.value = false
        }) {
            OutlinedTextField(name.value, { name.value = it }, label = { Text("Имя") })
            // The three status values stored on a guest, each shown through statusLabel.
            listOf("YES", "PENDING", "NO").forEach { DeskChoice(status.value == it, { status.value = it }) { Text(statusLabel(it)) } }
            // An empty tableId is the no-table choice.
            DeskChoice(tableId.value.isEmpty(), { tableId.value = "" }, noTableLabel)
            event.tables().forEach { DeskChoice(tableId.value == it.id, { tableId.value = it.id }) { Text(it.name) } }
            OutlinedTextField(menu.value, { menu.value = it }, label = { Text("Меню") })
            OutlinedTextField(drink.value, { drink.value = it }, label = { Text("Напиток") })
            OutlinedTextField(volume.value, { volume.value = it }, label = { Text("Объём, мл") })
        }
    }
    if (event != null && tableDialog.value) {
        val table = editingTable.value
        val name = remember { mutableStateOf(table?.name.orEmpty()) }
        // A new table starts with empty capacity, which fails the parse until a number is typed;
        // AppTest expects the model to refuse values outside 1–50.
        val capacity = remember { mutableStateOf(table?.capacity?.toString() ?: "") }
        DeskDialog(if (table == null) "Новый стол" else "Стол", onDismiss = { tableDialog.value = false }, onSave = {
            if (storeEvent {
                    val seats = requireNotNull(capacity.value.trim().toIntOrNull()) { "Неверное число: capacity" }
                    withTable(event, BanquetTable(table?.id ?: deskId(), name.value.trim(), seats))
                }) tableDialog.value = false
        }) {
            OutlinedTextField(name.value, { name.value = it }, label = { Text("Название стола") })
            OutlinedTextField(capacity.value, { capacity.value = it }, label = { Text("Мест, 1–50") })
        }
    }
    // first throws if the id is no longer present; store catches that throw and shows its message.
    DeskConfirm(removingEvent, deleteEventTitle, deleteEventConfirmLabel, deleteEventCancelLabel) { removed ->
        store { rows -> rows.remove((0 until rows.length()).first { rows.getJSONObject(it).getString("id") == removed.getString("id") }) }
    }
    // The delete applies only while an event is open, and the result is upserted as that event's
    // new row.
    DeskConfirm(removingGuest, deleteGuestTitle, deleteGuestConfirmLabel, deleteGuestCancelLabel) { removed ->
        event?.let { storeEvent { withoutGuest(it, removed.id) } }
    }
    // withoutTable can refuse while guests sit at the table, as AppTest expects.
    DeskConfirm(removingTable, deleteTableTitle, deleteTableConfirmLabel, deleteTableCancelLabel) { removed ->
        event?.let { storeEvent { withoutTable(it, removed.id) } }
    }
    // The imported book is saved whole through book.save rather than store, so the message line is
    // left as it was.
    DeskConfirm(restoring, replaceBookTitle, replaceBookConfirmLabel, replaceBookCancelLabel) { book.save(it) }
}

/**
 * The whole Row is the selectable target and the RadioButton takes no clicks of its own, so a tap
 * anywhere on the row calls onClick once.
 */
@Composable
private fun DeskChoice(selected: Boolean, onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    Row(Modifier.selectable(selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick = null)
        label()
    }
}

/** Asks before the change that state holds; both answers clear it. */
@Composable
private fun <T : Any> DeskConfirm(
    state: MutableState<T?>,
    title: @Composable () -> Unit,
    confirmLabel: @Composable RowScope.() -> Unit,
    cancelLabel: @Composable RowScope.() -> Unit,
    onConfirm: (T) -> Unit,
) {
    // With nothing pending, no dialog is drawn.
    val value = state.value ?: return
    // Back or a tap outside counts as cancel; on confirm, state is cleared before onConfirm runs,
    // so the dialog closes even when the change is refused.
    AlertDialog(
        onDismissRequest = { state.value = null },
        title = title,
        confirmButton = { TextButton(onClick = { state.value = null; onConfirm(value) }, content = confirmLabel) },
        dismissButton = { TextButton(onClick = { state.value = null }, content = cancelLabel) },
    )
}
