/*
 * Builds the row content for a lazy list of guests. Each row looks up its guest by index and draws
 * a full-width card whose body comes from a GuestCardContent object.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

fun GuestItemCard(
    filteredGuests: List<BanquetGuest>,
    tables: List<BanquetTable>,
    book: DeskBook,
    editingGuest: MutableState<BanquetGuest?>,
    guestDialog: MutableState<Boolean>,
    removingGuest: MutableState<BanquetGuest?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                                            val g = filteredGuests[index]
                                            Card(Modifier.fillMaxWidth()) {
                                                // The GuestCardContent is created anew on each
                                                // recomposition, and its Content member runs with
                                                // that object as receiver.
                                                with(GuestCardContent(
                                                    g, tables, book, editingGuest, guestDialog, removingGuest
                                                )) { Content() }
                                            }
                                        }
