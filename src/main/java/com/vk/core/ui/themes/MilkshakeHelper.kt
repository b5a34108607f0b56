package com.vk.core.ui.themes

import com.vk.core.preference.Preference

/** Whether the new ("milkshake") design is on. Stored in the default preferences; off by default. */
object MilkshakeHelper {
    private const val KEY = "milkshake_enabled"
    private var enabled: Boolean? = null

    @JvmStatic
    fun isEnabled(): Boolean = enabled ?: read().also { enabled = it }

    @JvmStatic
    fun setEnabled(on: Boolean) {
        Preference.getSharedPreferences().edit().putBoolean(KEY, on).apply()
        enabled = on
    }

    /** Re-reads the stored flag. */
    @JvmStatic
    fun update() {
        enabled = read()
    }

    private fun read(): Boolean = Preference.getSharedPreferences().getBoolean(KEY, false)
}
