package com.vk.bridges

import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager

/** The app's view of the signed-in session, read from VKAccountManager on each call. */
object AuthBridge {
    @JvmStatic
    fun get(): AuthBridge = this

    fun getAccount(): VKAccount = VKAccountManager.getCurrent()

    fun getUserId(): Int = getAccount().uid

    fun isAuthorized(): Boolean = getAccount().isLoggedIn()

    fun isCurrentUser(uid: Int): Boolean = isAuthorized() && uid == getUserId()

    /** Nothing is cached: every call above already reads the stored account. */
    fun updateSession() {}
}
