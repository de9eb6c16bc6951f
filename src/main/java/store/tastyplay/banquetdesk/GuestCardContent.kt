/*
 * Renders one guest's card: name, status with table, menu, and drink with volume, plus edit and
 * delete buttons. The buttons change no data themselves. They write into MutableState holders
 * owned by the caller: edit sets editingGuest and then opens guestDialog, and delete sets
 * removingGuest. The caller must observe these states to show the dialog or ask for confirmation.
 * Both buttons are disabled while the book is locked.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class GuestCardContent(
    private val guest: BanquetGuest,
    private val tables: List<BanquetTable>,
    private val book: DeskBook,
    private val editingGuest: MutableState<BanquetGuest?>,
    private val guestDialog: MutableState<Boolean>,
    private val removingGuest: MutableState<BanquetGuest?>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(12.dp)) {
            Text(guest.name, style = MaterialTheme.typography.titleMedium)
            // The table name is found by matching ids in tables; when no table matches the guest's
            // tableId, the fallback label is shown instead.
            Text(
                "${statusLabel(guest.status)} · ${tables.find { table -> table.id == guest.tableId }?.name ?: "Без стола"}",
            )
            Text("Меню: ${guest.menu.ifEmpty { "Не указано" }}", fontSize = 13.sp)
            Text(
                "Напиток: ${guest.drink.ifEmpty { "Не указано" }} · ${volumeLabel(guest.drinkMl)}",
                fontSize = 13.sp,
            )
            Row {
                TextButton(
                    enabled = !book.locked,
                    onClick = remember(guest) {
                        {
                            editingGuest.value = guest
                            guestDialog.value = true
                        }
                    },
                ) { Text("Изм.") }
                TextButton(
                    enabled = !book.locked,
                    onClick = remember(guest) { { removingGuest.value = guest } },
                ) { Text("Удал.") }
            }
        }
    }
}
