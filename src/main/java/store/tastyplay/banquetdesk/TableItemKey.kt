/*
 * Looks up each table's key by its index in the list.
 */
package store.tastyplay.banquetdesk

class TableItemKey(private val key: (BanquetTable) -> Any, private val items: List<BanquetTable>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
