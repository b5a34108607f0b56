package com.vk.vigo

import com.dalsaza.lite.TestApi
import com.vk.api.base.ApiRequest
import com.vk.api.stats.StatEventsAdd
import com.vk.core.concurrent.VkExecutors
import com.vk.core.preference.Preference
import com.vk.reef.dto.ContentState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vigo.sdk.VigoSession

@RunWith(RobolectricTestRunner::class)
class VigoTest {
    private fun drain() = VkExecutors.scheduledExecutor().submit {}.get()

    @Test
    fun apiRequestsReportEachOutcomeToTheSession() {
        Preference.getSharedPreferences().edit().putBoolean("vigo_enabled", true).commit()
        val server = TestApi.start()
        StatEventsAdd("[]").executeSync()
        StatEventsAdd("bad").executeSync()
        server.stop()
        StatEventsAdd("[]").executeSync()
        val session = VigoApi.session!!
        assertEquals("5d18", session.svcid)
        assertEquals(listOf("success:1,200,0,stats.addEvents", "error:1,200,100,stats.addEvents", "failed:1,stats.addEvents"),
            session.calls)
    }

    @Test
    fun playerEventsReachTheSessionInOrder() {
        Preference.getSharedPreferences().edit().putBoolean("vigo_enabled", true).putBoolean("video_alternative", true).commit()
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
        video.start("v2", "https://video", true, "", false)
        drain()
        val (first, second) = VigoSession.sessions.takeLast(2)
        assertEquals("5d62", first.svcid)
        assertEquals(listOf("start:v1,100,false", "onPlayerStateChanged:true,STATE_READY,5000,1000,40", "bitrate:100,720",
            "onPlayerPlay:5000,1000", "stop:"), first.calls)
        assertEquals("5d61", second.svcid)
        assertEquals(listOf("start:v2,100,false"), second.calls)
        assertEquals(5000L, second.heartbeat!!.duration)
    }
}
