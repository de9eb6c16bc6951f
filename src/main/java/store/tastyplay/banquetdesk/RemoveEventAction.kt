/*
 * Callback that, when run, puts its captured event object into the shared removingEvent state and
 * changes nothing else.
 */
package store.tastyplay.banquetdesk

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class RemoveEventAction(
    private val event: JSONObject,
    private val removingEvent: MutableState<JSONObject?>,
) : () -> Unit {
    override fun invoke() {
        removingEvent.value = event
    }
}
