/*
 * Keeps one ProController per activity, registered by install and dropped by release, plus a
 * revision counter that Compose can observe. guard runs an action only when the purchase is
 * active.
 */
package store.tastyplay.banquetdesk

import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf

import java.util.concurrent.ConcurrentHashMap

/** Каркас PRO в Compose. */
object ProUi {

    /**
     * Snapshot state makes composables that read revision recompose whenever it is assigned.
     */
    private val revisionState = mutableIntStateOf(0)
    var revision: Int
        get() = revisionState.intValue
        set(value) { revisionState.intValue = value }

    private val controllers = ConcurrentHashMap<ComponentActivity, ProController>()

    fun install(activity: ComponentActivity) {
        if (!controllers.containsKey(activity)) {
            // A repeated install for the same activity keeps the existing controller.
            controllers[activity] = ProController(activity)
        }
    }

    fun release(activity: ComponentActivity) { controllers.remove(activity) }

    /**
     * Does nothing before install or after release.
     */
    fun show(activity: ComponentActivity) { controllers[activity]?.show() }

    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        // Each call builds a fresh ProPurchase; otherwise the user gets a toast and the PRO
        // screen.
        if (ProPurchase(activity).active()) { action(); return }
        Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
        show(activity)
    }
}
