package com.vk.log.settings

import android.content.SharedPreferences

/** The logger's name (its logcat tag), where it keeps its levels, and whether it also writes to logcat. */
class LoggerBuilder(internal val callback: Callback) {
    /** Told when a line could not be written to the log file. */
    interface Callback {
        fun onWriteFailed(e: Throwable)
    }

    internal var name = "vk"
        private set
    internal var preferences: SharedPreferences? = null
        private set
    internal var verbose = false
        private set

    fun setName(name: String) {
        this.name = name
    }

    fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    fun setVerbose(verbose: Boolean) {
        this.verbose = verbose
    }
}
