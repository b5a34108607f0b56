package com.vk.webapp

/** The mini-app platform: makes its folder, then tells the app it is ready. */
object SuperappCore {
    @JvmStatic
    fun init(settings: SuperappSettings) {
        settings.externalDir?.mkdirs()
        settings.callback?.onInitialized()
    }
}
