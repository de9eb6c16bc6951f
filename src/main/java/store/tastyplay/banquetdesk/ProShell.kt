/*
 * Shows whether PRO is owned and offers it: ProPurchase asks BillingStandIn, ProController opens a
 * platform dialog with the offer and a buy button, and ProShell wraps the app in a theme and a top
 * bar with a PRO action. Every purchase answer bumps ProUi.revision, and ProShell keys its
 * remembered ownership on that value, so the bar label is read again after each answer.
 */
package store.tastyplay.banquetdesk

import android.app.AlertDialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import stubs.BillingStandIn

/** Whether PRO is owned, as the store's billing answers it. */
class ProPurchase(private val activity: ComponentActivity) {
    fun active(): Boolean = BillingStandIn.owned(activity)
}

/** The PRO offer: what PRO opens, a buy action and a close action. */
class ProController(private val activity: ComponentActivity) {
    fun show() {
        // The message reflects ownership at the moment the dialog opens.
        AlertDialog.Builder(activity)
            .setTitle("PRO")
            .setMessage(if (ProPurchase(activity).active()) "PRO активна." else "PRO открывает экспорт отчёта в PDF и списка гостей в CSV.")
            .setPositiveButton("Купить") { _, _ ->
                // Any answer of the store may change the purchase state, so the frame recomposes.
                BillingStandIn.purchase(activity) { ProUi.revision++ }
            }
            .setNegativeButton("Закрыть", null)
            .show()
    }
}

/** The app's frame: theme, a top bar with the app's name and the PRO action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProShell(content: @Composable () -> Unit) {
    val activity = LocalActivity.current as ComponentActivity
    // Ownership is read again only when ProUi.revision changes, not on every recomposition.
    val owned = remember(ProUi.revision) { ProPurchase(activity).active() }
    MaterialTheme {
        // The inner padding from Scaffold keeps the content below the top bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Банкет по делу") },
                    actions = { TextButton(onClick = { ProUi.show(activity) }) { Text(if (owned) "PRO ✓" else "PRO") } },
                )
            },
        ) { padding -> Box(Modifier.padding(padding)) { content() } }
    }
}
