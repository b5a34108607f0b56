// Stand-in for the Odnoklassniki (OK) sign-in SDK (a sign-in service). The login runs as an activity
// started for result; the result intent ("access_token", "session_secret_key"; or "error") is turned
// into the listener's call, so a test can answer it as the service would. Other requests answer with
// their "result" JSON.
package ru.ok.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import ru.ok.android.sdk.util.OkAuthType

class Odnoklassniki private constructor(private val context: Context, val appId: String, val appKey: String) {

    /** Starts the login for the given scopes. */
    fun requestAuthorization(activity: Activity, redirectUri: String, authType: OkAuthType, scopes: Array<String>) {
        activity.startActivityForResult(
            Intent(ACTION_OAUTH).putExtra("redirect_uri", redirectUri).putExtra("auth_type", authType.name)
                .putExtra("scopes", scopes), LOGIN_REQUEST_CODE
        )
    }

    /** Whether the code is the login's. */
    fun isActivityRequestOAuth(requestCode: Int): Boolean = requestCode == LOGIN_REQUEST_CODE

    /** Whether the code is another request's (friends and the rest). */
    fun isActivityRequestViral(requestCode: Int): Boolean = requestCode == REQUEST_CODE

    /** Hands the login's result to the listener. */
    fun onAuthActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OkListener) {
        val token = data?.getStringExtra("access_token")
        if (resultCode == Activity.RESULT_OK && token != null) {
            listener.onSuccess(JSONObject().put("access_token", token).put("session_secret_key", data.getStringExtra("session_secret_key")))
        } else {
            listener.onError(errorOf(data))
        }
    }

    /** Hands another request's result to the listener. */
    fun onActivityResultResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OkListener) {
        val result = data?.getStringExtra("result")
        if (resultCode == Activity.RESULT_OK && result != null) listener.onSuccess(JSONObject(result)) else listener.onError(errorOf(data))
    }

    private fun errorOf(data: Intent?): String =
        data?.getStringExtra("error") ?: context.getString(R.string.authorization_canceled)

    companion object {
        const val ACTION_OAUTH = "ru.ok.android.sdk.OAUTH"
        const val LOGIN_REQUEST_CODE = 22890
        const val REQUEST_CODE = 22891
        private var instance: Odnoklassniki? = null

        /** Creates the instance. */
        @JvmStatic
        fun createInstance(context: Context?, appId: String, appKey: String): Odnoklassniki =
            Odnoklassniki(context!!.applicationContext, appId, appKey).also { instance = it }

        /** The instance. */
        @JvmStatic
        fun getInstance(): Odnoklassniki = checkNotNull(instance) { "Odnoklassniki is not created" }

        /** Whether the instance exists. */
        @JvmStatic
        fun hasInstance(): Boolean = instance != null
    }
}
