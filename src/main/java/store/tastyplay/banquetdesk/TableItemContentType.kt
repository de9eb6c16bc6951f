/*
 * Turns a per-table content-type function into a lookup by list index.
 */
package store.tastyplay.banquetdesk

class TableItemContentType(private val contentType: (BanquetTable) -> Any?, private val items: List<BanquetTable>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
