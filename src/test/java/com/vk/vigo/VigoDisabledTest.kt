package com.vk.vigo

import com.dalsaza.lite.TestApi
import com.vk.api.stats.StatEventsAdd
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VigoDisabledTest {
    @Test
    fun disabledAnalyticsKeepNoSession() {
        val server = TestApi.start()
        StatEventsAdd("[]").executeSync()
        server.stop()
        assertNull(VigoApi.session)
    }
}
