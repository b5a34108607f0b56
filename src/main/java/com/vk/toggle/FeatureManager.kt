package com.vk.toggle

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/** Feature toggles from the server, kept in the "toggles" preferences; a toggle never received is off. */
object FeatureManager {
    enum class Sync { Needed, InProgress, Done }

    fun interface SyncListener {
        fun onSynced()
    }

    /** One toggle as the server sends it, with its optional string values. */
    class Toggle(val key: String, val enabled: Boolean, private val values: List<String>? = null) {
        fun getValues(): List<String>? = values
    }

    /** What to ask the server for: every known toggle name and the stored toggles version. */
    class SyncRequest(private val features: List<String>, private val version: Int) {
        fun getFeatures(): List<String> = features

        fun getVersion(): Int = version
    }

    private const val VERSION = "__version"
    private const val SETTINGS = "__settings"
    private const val VALUES = ":values"

    @Volatile
    private var syncState = Sync.Needed
    private val listeners = CopyOnWriteArraySet<SyncListener>()

    private fun prefs(): SharedPreferences = AppContextHolder.context.getSharedPreferences("toggles", Context.MODE_PRIVATE)

    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean = prefs().getBoolean(type.key, false)

    /** The toggle while it is on, else null. */
    @JvmStatic
    fun getFeature(type: Features.Type): Toggle? {
        if (!isEnabled(type)) return null
        val values = prefs().getString(type.key + VALUES, null)?.let { json ->
            val array = JSONArray(json)
            List(array.length()) { array.getString(it) }
        }
        return Toggle(type.key, true, values)
    }

    /** True until a sync has started in this process (or was set back to Needed after a failure). */
    @JvmStatic
    fun isSyncNeeded(): Boolean = syncState == Sync.Needed

    @JvmStatic
    fun setSyncState(state: Sync) {
        syncState = state
    }

    @JvmStatic
    fun getSyncRequest(): SyncRequest = SyncRequest(Features.Type.values().map { it.key }, prefs().getInt(VERSION, 0))

    /** Replaces the stored toggles with the server's, marks the sync done and tells the listeners. */
    @JvmStatic
    fun applyToggles(toggles: List<Toggle>, version: Int, settings: JSONObject?) {
        val editor = prefs().edit().clear().putInt(VERSION, version).putString(SETTINGS, settings?.toString())
        for (toggle in toggles) {
            editor.putBoolean(toggle.key, toggle.enabled)
            toggle.getValues()?.let { editor.putString(toggle.key + VALUES, JSONArray(it).toString()) }
        }
        editor.apply()
        syncState = Sync.Done
        listeners.forEach { it.onSynced() }
    }

    /** Adding a listener that is already there changes nothing. */
    @JvmStatic
    fun addSyncListener(listener: SyncListener) {
        listeners.add(listener)
    }
}
