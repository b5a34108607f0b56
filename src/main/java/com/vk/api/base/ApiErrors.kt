package com.vk.api.base

import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils

/** A toast with the text of this request failure. */
fun Throwable.showToastError() {
    ToastUtils.showToast(ApiUtils.getErrorText(AppContextHolder.context, this))
}
