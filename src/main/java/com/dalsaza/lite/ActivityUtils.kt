package com.dalsaza.lite

import android.app.Activity
import android.widget.Toast
import com.vk.log.L

object ActivityUtils {
    /** Records the analytics screen name, e.g. "id42" (into the log: there is no analytics service). */
    @JvmStatic
    fun setScreenName(activity: Activity, name: String) {
        L.info("screen", "${activity.javaClass.simpleName}: $name")
    }

    /** Tells the user that no app can open the link; with [finish] the activity closes too. */
    @JvmStatic
    fun showActivityNotFound(activity: Activity, finish: Boolean) {
        Toast.makeText(activity, R.string.core_activity_not_found, Toast.LENGTH_SHORT).show()
        if (finish) activity.finish()
    }
}
