// Stand-in for the Facebook sign-in SDK (a sign-in service): see com/facebook/Facebook.kt.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken?)

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).callbacks[REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            val error = data?.getStringExtra("error")
            when {
                error != null -> callback.onError(
                    if (data.getStringExtra("error_type") == "authorization") FacebookAuthorizationException(error)
                    else FacebookException(error)
                )
                resultCode == Activity.RESULT_OK && token != null -> {
                    val accessToken = AccessToken(token, data.getStringExtra("user_id"))
                    AccessToken.setCurrentAccessToken(accessToken)
                    callback.onSuccess(LoginResult(accessToken))
                }
                else -> callback.onCancel()
            }
        }
    }

    /**
     * Only the current token is cleared here; the SDK's logOut also clears the current profile.
     */
    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(
            Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", ArrayList(permissions)), REQUEST_CODE
        )
    }

    companion object {
        const val ACTION_LOGIN = "com.facebook.LOGIN"
        const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
