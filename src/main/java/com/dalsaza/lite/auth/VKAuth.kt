package com.dalsaza.lite.auth

import android.content.Context
import com.dalsaza.lite.R
import com.vk.bridges.AuthBridge
import com.vk.core.util.ToastUtils

object VKAuth {
    /** True when signed in; else tells the user to sign in (signing in is not part of this app). */
    @JvmStatic
    fun ensureAuthorized(context: Context?): Boolean =
        AuthBridge.get().isAuthorized().also { if (!it) ToastUtils.showToast(R.string.auth_required) }
}
