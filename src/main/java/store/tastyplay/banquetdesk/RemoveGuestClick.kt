/*
 * Click handler that only stores its guest in the shared removingGuest state.
 */
package store.tastyplay.banquetdesk

import androidx.compose.runtime.MutableState

class RemoveGuestClick(
    private val guest: BanquetGuest,
    private val removingGuest: MutableState<BanquetGuest>
) : () -> Unit {

    override fun invoke() {
        removingGuest.value = guest
    }
}
