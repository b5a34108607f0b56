/*
 * Reads and writes the app's SharedPreferences through the application context, which
 * AppContextHolder must already hold. The default store is the one PreferenceManager names for the
 * app, and named stores are private to the app.
 */
package com.vk.core.preference

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.vk.core.util.AppContextHolder

/** The app's preference stores: the default one and named ones. */
object Preference {

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context)

    @JvmStatic
    fun getSharedPreferences(name: String): SharedPreferences =
        AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getFloat(prefsName: String, key: String, defValue: Float): Float =
        getSharedPreferences(prefsName).getFloat(key, defValue)

    @JvmStatic
    fun putFloat(prefsName: String, key: String, value: Float) {
        // apply() writes to disk in the background, but readers see the new value in memory at
        // once.
        getSharedPreferences(prefsName).edit().putFloat(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(prefsName: String, key: String, defValue: Boolean): Boolean =
        getSharedPreferences(prefsName).getBoolean(key, defValue)
}
