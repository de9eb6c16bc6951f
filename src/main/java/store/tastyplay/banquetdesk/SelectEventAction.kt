/*
 * Callback that, when run, writes the captured event's id into selectedId and then sets tab to
 * index 1, both being state shared with its caller.
 */
package store.tastyplay.banquetdesk

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class SelectEventAction(
    private val event: JSONObject,
    private val selectedId: MutableState<String?>,
    private val tab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // getString throws JSONException when the event has no "id" key, so in that case the tab
        // switch on the next line never happens.
        selectedId.value = event.getString("id")
        tab.intValue = 1
    }
}
