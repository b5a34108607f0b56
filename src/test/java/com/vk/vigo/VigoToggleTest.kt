/*
 * Drives the app's use of Vigo through API requests and a VigoVideo player. With no toggle, a
 * request leaves VigoApi.session null. With the toggle synced from the API replacement, each of
 * two videos gets a VigoSession that records the player calls. Vigo.isEnabled turns true only
 * after updateFeatureToggleManager completes a sync, and the test waits for that.
 */
package com.vk.vigo

import com.dalsaza.lite.TestApi
import com.vk.api.stats.StatEventsAdd
import com.vk.core.concurrent.VkExecutors
import com.vk.core.preference.Preference
import com.vk.reef.dto.ContentState
import com.vk.toggle.FeatureManager
import com.vk.utils.AppUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vigo.sdk.VigoSession

/** The "vigo" toggle: off, the API session stays null; synced on, player events reach their sessions. */
@RunWith(RobolectricTestRunner::class)
class VigoToggleTest {
    @Test
    fun disabledAnalyticsKeepNoSession() {
        val server = TestApi.start()
        StatEventsAdd("[]").executeSync()
        server.stop()
        assertNull(VigoApi.session)
    }

    @Test
    fun syncedToggleSendsPlayerEventsToTheSessionInOrder() {
        TestApi.start(JSONObject().put("toggles", JSONObject("""{"version": 1, "toggles": [{"key": "vigo", "enabled": true}]}""")))
        assertFalse(Vigo.isEnabled())
        FeatureManager.setSyncState(FeatureManager.Sync.Needed)
        AppUtils.updateFeatureToggleManager()
        TestApi.await { Vigo.isEnabled() }
        Preference.getSharedPreferences().edit().putBoolean("video_alternative", true).commit()
        val video = VigoVideo()
        video.setProvider(object : VigoVideo.PlaybackInfo {
            override val duration = 5000L
            override val currentPosition = 1000L
            override val bufferedPercentage = 40
        })
        video.start("v1", "https://video", false, "", true)
        video.onPlayerStateChanged(true, 3, 5000, 1000, 40)
        video.onQualityChanged(-2, Pair(1280, 720), ContentState.Quality(720))
        video.onPlayerPlay()
        video.start("v1", "https://video", false, "", true) // same video: the session stays
        // A new id with other flags ends the first session, which records stop, and starts a
        // second one with a different svcid.
        video.start("v2", "https://video", true, "", false)
        // Submitting an empty task and waiting for it gives the scheduled executor a turn before
        // the sessions are read.
        VkExecutors.scheduledExecutor().submit {}.get()
        val (first, second) = VigoSession.sessions.takeLast(2)
        assertEquals("5d62", first.svcid)
        assertEquals(listOf("start:v1,100,false", "onPlayerStateChanged:true,STATE_READY,5000,1000,40", "bitrate:100,720",
            "onPlayerPlay:5000,1000", "stop:"), first.calls)
        assertEquals("5d61", second.svcid)
        assertEquals(listOf("start:v2,100,false"), second.calls)
        // The second session's heartbeat takes its duration, 5000, from the PlaybackInfo provider
        // set above.
        assertEquals(5000L, second.heartbeat!!.duration)
    }
}
