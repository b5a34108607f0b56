package com.vk.bridges

import com.vk.api.base.ApiRequest
import ru.dalsaza.lite.proxy.api.ApiProxy

object AuthBridge2 {
    /** The OAuth host of web apps: the API's domain under "oauth.", through the link proxy. */
    val authHost: String
        get() = ApiProxy.linkReplacer("oauth." + ApiRequest.DEFAULT_HOST.substringAfter('.'))!!
}
