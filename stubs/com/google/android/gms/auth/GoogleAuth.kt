// Stand-in for Google sign-in (a sign-in service): a token fetch answers from the device account it is
// given, through AccountManager: its stored auth token for the scope, or a consent request when it has none.
package com.google.android.gms.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import java.io.IOException

open class GoogleAuthException(message: String?) : Exception(message)

open class UserRecoverableAuthException(message: String?, val intent: Intent?) : GoogleAuthException(message)

class GooglePlayServicesAvailabilityException(val connectionStatusCode: Int, message: String?, intent: Intent?) :
    UserRecoverableAuthException(message, intent)

object GoogleAuthUtil {
    const val ACTION_CONSENT = "com.google.android.gms.auth.CONSENT"

    @JvmStatic
    @Throws(IOException::class, GoogleAuthException::class)
    fun getToken(context: Context?, account: Account, scope: String): String {
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
        if (status != ConnectionResult.SUCCESS) {
            throw GooglePlayServicesAvailabilityException(status, "Google Play services are missing", null)
        }
        val accounts = AccountManager.get(context)
        if (account !in accounts.accounts) throw GoogleAuthException("No such account")
        return accounts.peekAuthToken(account, scope)
            ?: throw UserRecoverableAuthException("Consent needed", Intent(ACTION_CONSENT).putExtra("account", account).putExtra("scope", scope))
    }
}
