package com.vk.webapp

import java.io.File

/** What the mini-app platform is started with: its folder for files and the app's callback. */
class SuperappSettings {
    /** Told once the platform is ready. */
    interface Callback {
        fun onInitialized()
    }

    internal var externalDir: File? = null
        private set
    internal var callback: Callback? = null
        private set

    fun setExternalDir(dir: File) {
        externalDir = dir
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
