/*
 * Index-based content-type lambda for guest rows, reading items by position.
 */
package store.tastyplay.banquetdesk

class GuestItemContentType(private val contentType: (BanquetGuest) -> Any?, private val items: List<BanquetGuest>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
