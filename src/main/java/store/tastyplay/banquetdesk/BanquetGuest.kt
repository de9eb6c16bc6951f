/*
 * Immutable value record for one guest, compared by all seven fields.
 */
package store.tastyplay.banquetdesk

data class BanquetGuest(val id: String, val name: String, val status: String, val tableId: String, val menu: String, val drink: String, val drinkMl: Int)
