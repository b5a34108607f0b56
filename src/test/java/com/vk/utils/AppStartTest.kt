package com.vk.utils

import apiserver.ApiServer
import com.dalsaza.lite.LiteApp
import com.dalsaza.lite.TestApi
import com.vk.core.files.FileUtils
import com.vk.core.preference.Preference
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import com.vk.stat.Stat
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import common.core.utils.build.BuildInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipFile

/** Starting the app with an account stored and the API replacement running (a class of its own: fresh logger and sync state). */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartTest.App::class)
class AppStartTest {
    /** The app started with an account, an old log, three older versions recorded and the API replacement serving toggles. */
    class App : LiteApp() {
        override fun onCreate() {
            AppContextHolder.context = this
            val toggles = """{"version": 5, "toggles": [
                {"key": "app_statistic_product", "enabled": true, "values": ["hidden"]},
                {"key": "app_statistic_benchmark", "enabled": true}]}"""
            server = TestApi.start(JSONObject().put("toggles", JSONObject(toggles)))
            Preference.getSharedPreferences().edit().putString("app_update_versions", "7 8 9").commit()
            File(FileUtils.getVKDir(), "logs/app.log").apply { parentFile!!.mkdirs() }.writeText("old line\n")
            super.onCreate()
        }
    }

    private val versions get() = Preference.getSharedPreferences().getString("app_update_versions", "")
    private val current = BuildInfo.getAppVersion().toString()

    @After
    fun stop() = server.stop()

    @Test
    fun startWritesLogKeepsVersionsAndAppliesTogglesAndFilter() {
        val logs = File(FileUtils.getVKDir(), "logs")
        assertEquals(File(logs, "logs.zip").path, AppUtils.getLogArchivePath())
        ZipFile(AppUtils.getLogArchivePath()).use { assertEquals("old line\n", it.getInputStream(it.getEntry("app.log")).reader().readText()) }
        L.info("t", "info line")
        L.debug("t", "debug line") // release build: info recorded for a signed-in user, debug not
        val log = File(logs, "app.log").readText() // the old log was archived and removed
        assertTrue(log, log.startsWith("UID_USER: 1\nUSER_AGENT: Lite/") && "MODEL:" in log && "info line" in log)
        assertFalse("debug line" in log)

        TestApi.await { versions == "8 9 $current" }

        TestApi.await { FeatureManager.isEnabled(Features.Type.FEATURE_APP_STATISTIC_PRODUCT) }
        assertFalse(Stat.event("hidden").get())
        assertTrue(Stat.event("shown").get())
        val sent = server.state.getJSONArray("stat_events")
        assertEquals(1, sent.length())
        assertEquals(1L, sent.getJSONObject(0).getLong("user_id"))
    }

    companion object {
        lateinit var server: ApiServer
    }
}
