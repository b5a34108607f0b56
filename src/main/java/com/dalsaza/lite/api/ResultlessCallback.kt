package com.dalsaza.lite.api

import android.content.Context
import androidx.fragment.app.Fragment
import com.vk.api.base.ApiCallback
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils

/** A callback for requests whose answer does not matter; a failure shows its text in a toast. */
abstract class ResultlessCallback(private val context: () -> Context?) : ApiCallback<Any?> {
    constructor(context: Context?) : this({ context })
    constructor(fragment: Fragment) : this({ fragment.context })

    abstract fun onSuccess()

    override fun onSuccess(result: Any?) = onSuccess()

    override fun onError(error: VKApiExecutionException) {
        ToastUtils.showToast(ApiUtils.getErrorText(context() ?: AppContextHolder.context, error))
    }
}
