/*
 * Holds the Save and Cancel button texts as composable lambdas with a RowScope receiver, matching
 * a button's content slot.
 */
package store.tastyplay.banquetdesk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels shared by the desk dialogs.
internal val deskSaveLabel: @Composable RowScope.() -> Unit = {
    Text("Сохранить")
}
/**
 * "Отмена" (Cancel) is also repeated separately in several MainScreenContent labels, so a wording
 * change has to be made in each one.
 */
internal val deskCancelLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
