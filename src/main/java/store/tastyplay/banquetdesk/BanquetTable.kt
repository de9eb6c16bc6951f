/*
 * Immutable table record, equal when id, name and capacity all match.
 */
package store.tastyplay.banquetdesk

data class BanquetTable(val id: String, val name: String, val capacity: Int)
