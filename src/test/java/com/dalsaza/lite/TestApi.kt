package com.dalsaza.lite

import android.os.Looper
import apiserver.ApiServer
import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.core.preference.Preference
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helpers: the API replacement with the shipped state, and waiting for async work. */
object TestApi {
    /** Starts the replacement from stubs/api-state.json (with [extra] keys laid over it), points the app at it and signs in its account. */
    @JvmStatic
    @JvmOverloads
    fun start(extra: JSONObject? = null): ApiServer {
        val state = JSONObject(File("stubs/api-state.json").readText())
        extra?.keys()?.forEach { state.put(it, extra.get(it)) }
        val server = ApiServer(state).start()
        Preference.getSharedPreferences().edit().putString("apiHost", server.url).commit()
        val me = state.getJSONObject("account")
        VKAccountManager.save(VKAccount(me.getInt("uid"), me.getString("name"), state.getString("access_token")))
        return server
    }

    /** Runs the main looper until [done] holds, for at most twenty seconds. */
    @JvmStatic
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
