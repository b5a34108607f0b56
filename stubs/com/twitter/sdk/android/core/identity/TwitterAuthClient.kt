// Stand-in for the Twitter sign-in SDK (a sign-in service): see com/twitter/sdk/android/core/Twitter.kt.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    val requestCode = 140
    private var callback: Callback<TwitterSession>? = null

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        val config = checkNotNull(Twitter.config?.authConfig) { "Twitter is not initialized" }
        // A second authorize before the result arrives silently replaces the earlier callback; the
        // SDK instead fails the new call while an authorization is already in progress.
        this.callback = callback
        activity.startActivityForResult(Intent(ACTION_AUTHORIZE).putExtra("consumer_key", config.consumerKey), requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode) return
        val callback = this.callback ?: return
        this.callback = null
        val token = data?.getStringExtra("token")
        when {
            resultCode == Activity.RESULT_OK && token != null -> callback.success(Result(TwitterSession(
                token, data.getStringExtra("secret").orEmpty(), data.getLongExtra("user_id", 0), data.getStringExtra("user_name"))))
            resultCode == Activity.RESULT_CANCELED && data?.getStringExtra("error") == null ->
                callback.failure(TwitterAuthException("Authorization request was canceled"))
            else -> callback.failure(TwitterAuthException(data?.getStringExtra("error") ?: "Authorization failed"))
        }
    }

    companion object {
        const val ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE"
    }
}
