/*
 * Adapts a per-event content-type function into the index-based lambda that LazyColumn items
 * expects.
 */
package store.tastyplay.banquetdesk

import org.json.JSONObject

class EventItemContentType(private val contentType: (JSONObject) -> Any?, private val items: List<JSONObject>) : (Int) -> Any? {
    /**
     * Content type for the row at index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
