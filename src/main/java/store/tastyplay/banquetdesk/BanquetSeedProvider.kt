/*
 * Wraps banquetSeed as a no-argument function object that returns a JSONObject.
 */
package store.tastyplay.banquetdesk

import org.json.JSONObject

internal object BanquetSeedProvider : () -> JSONObject {
    override fun invoke(): JSONObject = banquetSeed()
}
