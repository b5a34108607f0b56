package com.vk.bridges

import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.core.preference.Preference
import android.content.SharedPreferences
import com.vk.api.base.ApiRequest
import ru.dalsaza.lite.proxy.api.ApiProxy

/** The app's view of the signed-in session, read from VKAccountManager on each call. */
object AuthBridge {
    @JvmStatic
    fun get(): AuthBridge = this

    fun getAccount(): VKAccount = VKAccountManager.getCurrent()

    fun getUserId(): Int = getAccount().uid

    fun isAuthorized(): Boolean = getAccount().isLoggedIn()

    fun isCurrentUser(uid: Int): Boolean = isAuthorized() && uid == getUserId()

    fun getAuthConfig(): AuthConfig = AuthConfig(Preference.getSharedPreferences())

    /** Nothing is cached: every call above already reads the stored account. */
    fun updateSession() {}

    /** The OAuth host of web apps: the API's domain under "oauth.", through the link proxy. */
    val authHost: String
        get() = ApiProxy.linkReplacer("oauth." + ApiRequest.DEFAULT_HOST.substringAfter('.'))!!
}

/** Keys of the outside sign-in services, from the default preferences. */
class AuthConfig(private val prefs: SharedPreferences) {
    fun getTwitterConsumerKey(): String = prefs.getString("twitter_consumer_key", "")!!

    fun getTwitterConsumerSecret(): String = prefs.getString("twitter_consumer_secret", "")!!
}
