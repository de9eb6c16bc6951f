/*
 * Builds the row content for a lazy list of tables. Each row takes its table by index and the
 * guests from confirmed whose tableId equals that table's id. These are drawn inside a full-width
 * card.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

fun TableItemCard(
    filteredTables: List<BanquetTable>,
    confirmed: List<BanquetGuest>,
    book: DeskBook,
    editingTable: MutableState<BanquetTable?>,
    tableDialog: MutableState<Boolean>,
    removingTable: MutableState<BanquetTable?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                                         val t = filteredTables[index]
                                         val tGuests = confirmed.filter { it.tableId == t.id }
                                         Card(Modifier.fillMaxWidth()) {
                                             // invoke(this) runs the returned content with the
                                             // card's column scope as receiver, and the guest list
                                             // is refiltered on every recomposition.
                                             TableCardContent(t, tGuests, book, editingTable, tableDialog, removingTable).invoke(this)
                                         }
                                     }
