/*
 * Turns a per-event key function into the index-to-key lambda that LazyColumn items takes.
 */
package store.tastyplay.banquetdesk

import org.json.JSONObject

class EventItemKey(private val key: (JSONObject) -> Any, private val items: List<JSONObject>) : (Int) -> Any {
    /**
     * Maps a row index to its key; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
