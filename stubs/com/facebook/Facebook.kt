// Stand-in for the Facebook sign-in SDK (a sign-in service): the login runs as an activity started
// for result, and the result intent ("access_token", "user_id"; or "error" and "error_type") is turned
// into the registered callback, so a test can answer it as the service would.
package com.facebook

import android.content.Context
import android.content.Intent

class AccessToken(val token: String, val userId: String?) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}

open class FacebookException(message: String?) : RuntimeException(message)

class FacebookAuthorizationException(message: String?) : FacebookException(message)

interface FacebookCallback<T> {
    fun onSuccess(loginResult: T)
    fun onCancel()
    fun onError(error: FacebookException?)
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

/** Routes each request code to the callback registered for it. */
class CallbackManagerImpl : CallbackManager {
    val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

object FacebookSdk {
    private var context: Context? = null

    @JvmStatic
    fun isInitialized(): Boolean = context != null

    @JvmStatic
    fun sdkInitialize(context: Context) {
        this.context = context.applicationContext
    }
}
