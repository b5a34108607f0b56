/*
 * Builds an account.getToggles request from a list of features and a version, then parses the
 * answer into a Response holding the toggles, the server's version and optional settings.
 */
package com.vk.api.account

import com.vk.api.base.ApiRequest
import com.vk.toggle.FeatureManager
import org.json.JSONObject

/** Asks the server for the named feature toggles; the stored toggles version goes along. */
class AccountGetToggles(features: List<String>, version: Int) : ApiRequest<AccountGetToggles.Response>("account.getToggles") {
    init {
        // The features go as one comma-separated string; for example, [a, b] becomes "a,b".
        param("features", features.joinToString(","))
        param("version", version)
    }

    class Response(private val toggles: List<FeatureManager.Toggle>, private val version: Int, private val settings: JSONObject?) {
        fun getToggles(): List<FeatureManager.Toggle> = toggles

        fun getVersion(): Int = version

        fun getSettings(): JSONObject? = settings
    }

    override fun parse(r: JSONObject): Response {
        val response = r.getJSONObject("response")
        val items = response.getJSONArray("toggles")
        val toggles = List(items.length()) { i ->
            val item = items.getJSONObject(i)
            // A toggle with no values array gets null values, not an empty list.
            val values = item.optJSONArray("values")?.let { a -> List(a.length()) { a.getString(it) } }
            FeatureManager.Toggle(item.getString("key"), item.getBoolean("enabled"), values)
        }
        // A missing settings object becomes null, but a missing version throws JSONException.
        return Response(toggles, response.getInt("version"), response.optJSONObject("settings"))
    }
}
