/*
 * Wraps validateBanquetBook as a function object that takes a JSONObject and returns nothing.
 */
package store.tastyplay.banquetdesk

import org.json.JSONObject

internal object BanquetBookValidator : (JSONObject) -> Unit {
    override fun invoke(book: JSONObject) {
        validateBanquetBook(book)
    }
}
