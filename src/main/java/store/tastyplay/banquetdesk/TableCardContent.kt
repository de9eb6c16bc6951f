/*
 * Composable card body for one banquet table, built from the table, the guests already seated at
 * it and the desk book. It shows occupancy, menu and drink summaries and guest names. Its two
 * buttons write into state owned by the caller: edit hands the table to editingTable and raises
 * tableDialog, and delete hands it to removingTable.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * seated is taken as given; the card never checks that these guests belong to this table or that
 * their count fits its capacity.
 */
internal class TableCardContent(
    private val table: BanquetTable,
    private val seated: List<BanquetGuest>,
    private val book: DeskBook,
    private val editingTable: MutableState<BanquetTable?>,
    private val tableDialog: MutableState<Boolean>,
    private val removingTable: MutableState<BanquetTable?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        with(scope) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(table.name, style = MaterialTheme.typography.titleMedium)
                // Free seats are capacity minus seated count, so capacity 8 with 3 guests gives 3
                // of 8 taken and 5 free; more guests than capacity shows a negative number.
                Text(
                    "Занято ${seated.size} из ${table.capacity} · Свободно ${table.capacity - seated.size}",
                )
                Text(
                    "Меню: ${menuLine(seated)}",
                    fontSize = 13.sp,
                )
                Text(
                    "Напитки: ${drinkLine(seated)}",
                    fontSize = 13.sp,
                )
                // An empty guest list shows a placeholder instead of a blank joined string;
                // otherwise names are joined with "; ", e.g. "Anna; Ivan".
                Text(
                    if (seated.isEmpty()) {
                        "Гостей пока нет"
                    } else {
                        seated.joinToString("; ") { it.name }
                    },
                    fontSize = 13.sp,
                )
                Row {
                    // Edit stores the table before raising the dialog flag, so editingTable
                    // already holds it when tableDialog turns true.
                    TextButton(
                        onClick = {
                            editingTable.value = table
                            tableDialog.value = true
                        },
                        enabled = !book.locked,
                        content = tableEditLabel,
                    )
                    // Delete only records the table in removingTable and removes nothing itself.
                    TextButton(
                        onClick = { removingTable.value = table },
                        enabled = !book.locked,
                        content = tableDeleteLabel,
                    )
                }
            }
        }
    }
}
