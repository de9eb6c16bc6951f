// Stand-in for the app store's billing service, which is not rebuilt here. It always answers
// unpaid: a purchase through it never completes, and only a test's own call may mark PRO owned.
package stubs

import android.content.Context

object BillingStandIn {
    private var ownedByTest = false

    fun owned(context: Context): Boolean = ownedByTest

    /** Starts a purchase that the store never completes; onDone hears the unchanged state. */
    fun purchase(context: Context, onDone: (Boolean) -> Unit) = onDone(owned(context))

    /** For tests only. */
    fun setOwnedForTest(owned: Boolean) { ownedByTest = owned }
}
