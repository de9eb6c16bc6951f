/*
 * Builds the row content for a lazy list of events. For each row index it looks up the event and
 * its guests, keeps the guests whose status is exactly "YES", and passes both lists to
 * BanquetCardContent inside a full-width card. The shared selection, tab and removal state go
 * along with them.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import org.json.JSONObject

fun EventItemCard(
    filteredEvents: List<JSONObject>,
    book: DeskBook,
    selectedId: MutableState<String?>,
    tab: MutableIntState,
    removingEvent: MutableState<JSONObject?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
                                                val ev = filteredEvents[index]
                                                val evGuests = ev.guests()
                                                val evConf = evGuests.filter { it.status == "YES" }
                                                Card(Modifier.fillMaxWidth()) {
                                                    // Both guest lists are rebuilt on every
                                                    // recomposition of the row. The index must lie
                                                    // within filteredEvents, or the lookup throws.
                                                    BanquetCardContent(ev, evGuests, evConf, book, selectedId, tab, removingEvent)
                                                }
                                            }
