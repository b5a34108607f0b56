// Replacement of the app's API server: the stat methods.
package apiserver

import org.json.JSONArray
import org.json.JSONException

object StatsMethods {
    fun install(server: ApiServer) {
        // Keeps every event of the batch in "stat_events".
        server.register("stats.addEvents") { p ->
            val events = try {
                JSONArray(p.str("events"))
            } catch (e: JSONException) {
                throw ApiError(100, "events is not a JSON array")
            }
            val kept = server.list("stat_events")
            for (i in 0 until events.length()) kept.put(events.get(i))
            1
        }
    }
}
