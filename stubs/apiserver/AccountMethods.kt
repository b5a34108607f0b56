// Replacement of the app's API server: the account methods.
package apiserver

import org.json.JSONArray
import org.json.JSONObject

object AccountMethods {
    fun install(server: ApiServer) {
        // The toggles of state "toggles" ({"version", "toggles": [{"key", "enabled", "values"?}], "settings"?})
        // whose keys were asked for.
        server.register("account.getToggles") { p ->
            val asked = p.str("features").split(",").toSet()
            val state = server.state.optJSONObject("toggles") ?: JSONObject()
            val all = state.optJSONArray("toggles") ?: JSONArray()
            val toggles = JSONArray()
            for (i in 0 until all.length()) {
                if (all.getJSONObject(i).getString("key") in asked) toggles.put(all.get(i))
            }
            JSONObject().put("version", state.optInt("version")).put("toggles", toggles)
                .put("settings", state.optJSONObject("settings") ?: JSONObject())
        }
    }
}
