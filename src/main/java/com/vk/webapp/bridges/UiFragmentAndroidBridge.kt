package com.vk.webapp.bridges

import com.vk.webapp.delegates.VkUiFragmentDelegate
import com.vk.webapp.internal.data.JsApiMethodType
import org.json.JSONObject

/** The bridge of a web screen: the page's calls go to the screen's commands. */
class UiFragmentAndroidBridge(val delegate: VkUiFragmentDelegate) : AndroidBridge() {
    override fun handle(method: JsApiMethodType, params: JSONObject) {
        delegate.commandsController?.dispatch(method, params)
    }
}
