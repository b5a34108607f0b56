// A stand-in for the app store's billing service: every purchase answers unpaid.
package billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

object Billing {
    /** Answers [onResult] on the main thread with whether [productId] was paid for. */
    fun purchase(activity: Activity, productId: String, onResult: (paid: Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post { onResult(false) }
    }
}
