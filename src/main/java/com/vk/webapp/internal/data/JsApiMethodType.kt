package com.vk.webapp.internal.data

/** The calls a page makes on its AndroidBridge object. */
enum class JsApiMethodType {
    INIT, GET_AUTH_TOKEN, SHOW_STORY_BOX, SET_VIEW_SETTINGS
}
