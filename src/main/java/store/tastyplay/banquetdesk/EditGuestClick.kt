/*
 * Click handler that loads its guest into the shared editing state and opens the guest dialog.
 */
package store.tastyplay.banquetdesk

import androidx.compose.runtime.MutableState

class EditGuestClick(
    private val guest: BanquetGuest,
    private val editingGuest: MutableState<BanquetGuest>,
    private val guestDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // The guest is set before the dialog flag, so the dialog already has this guest when it
        // opens.
        editingGuest.value = guest
        guestDialog.value = true
    }
}
