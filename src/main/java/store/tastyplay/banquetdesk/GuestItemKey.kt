/*
 * Index-based key lambda for guest rows, for LazyColumn items.
 */
package store.tastyplay.banquetdesk

class GuestItemKey(private val key: (BanquetGuest) -> Any, private val items: List<BanquetGuest>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
