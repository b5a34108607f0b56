package com.vk.webapp.data.statusnavbar

import android.graphics.Color
import org.json.JSONObject

/** The bars a page asks for; null colours keep the defaults. */
class StatusNavBarConfig(val statusBarStyle: String?, val toolbarColor: Int?, val statusBarColor: Int?) {
    companion object {
        /** From the page's {"status_bar_style", "toolbar_color", "status_bar_color"}; colours as "#RRGGBB". */
        fun parse(json: JSONObject) = StatusNavBarConfig(
            json.optString("status_bar_style").ifEmpty { null },
            color(json.optString("toolbar_color")),
            color(json.optString("status_bar_color"))
        )

        private fun color(text: String): Int? = try {
            if (text.isEmpty()) null else Color.parseColor(text)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
