/*
 * Renders one event's card: the title, the date with the total guest count, the confirmed count
 * with how many of those lack a table, and the table count with total seats, followed by open and
 * remove buttons. The button handlers are action objects remembered per event, so a new handler is
 * built only when the event object changes.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.json.JSONObject

// Content of an event card: summary lines plus open/remove actions.
@Composable
fun ColumnScope.BanquetCardContent(
    event: JSONObject,
    guests: List<BanquetGuest>,
    confirmed: List<BanquetGuest>,
    book: DeskBook,
    selectedId: MutableState<String?>,
    tab: MutableIntState,
    removingEvent: MutableState<JSONObject?>
) {
    Column(Modifier.padding(12.dp)) {
        Text(
            event.getString("title"),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "${event.getString("date")} · Всего гостей: ${guests.size}"
        )
        // A confirmed guest counts as having no table when its tableId is empty; for example, 5
        // confirmed guests with 2 empty ids show "Без стола: 2".
        Text(
            "Подтвердили: ${confirmed.size} · Без стола: ${confirmed.count {
                it.tableId.isEmpty()
            }}"
        )
        // tables() is called once for the count and again for the seat sum; tables of capacity 8
        // and 10 show "Столов: 2 · Мест: 18".
        Text(
            "Столов: ${
                event.tables().size
            } · Мест: ${
                event.tables().sumOf { it.capacity }
            }"
        )
        Row {
            TextButton(
                onClick = remember(event) { SelectEventAction(event, selectedId, tab) },
                content = { Text("Открыть") }
            )
            // The remove button is disabled while book.locked is true.
            TextButton(
                onClick = remember(event) { RemoveEventAction(event, removingEvent) },
                content = { Text("Удалить") },
                enabled = !book.locked
            )
        }
    }
}
