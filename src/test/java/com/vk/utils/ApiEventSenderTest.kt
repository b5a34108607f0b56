/*
 * Checks ApiEventSender against the loopback API replacement that TestApi starts. A Stat event
 * must arrive at the server with its name and params. A filtered event must be reported as not
 * sent and never stored. A send counts as sent only when the server accepts the body.
 */
package com.vk.utils

import com.dalsaza.lite.TestApi
import com.vk.stat.Stat
import com.vk.stat.utils.EventFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiEventSenderTest {

    @Test
    fun statEventReachesServerThroughApiEventSender() {
        val server = TestApi.start()
        try {
            assertTrue(Stat.event("screen_open", mapOf("screen" to "profile")).get())
            val kept = server.state.getJSONArray("stat_events").getJSONObject(0)
            assertEquals("screen_open", kept.getString("name"))
            assertEquals("profile", kept.getJSONObject("params").getString("screen"))

            // Once a filter listing "hidden" is enabled, that event's future must give false, and
            // the count staying at one shows the server's list gained nothing.
            Stat.setEventFilter(EventFilter(listOf("hidden")).apply { setEnabled(true) })
            assertFalse(Stat.event("hidden").get())
            assertEquals(1, server.state.getJSONArray("stat_events").length())
        } finally {
            server.stop()
        }
    }

    @Test
    fun refusedOrFailedSendCountsAsNotSent() {
        val server = TestApi.start()
        val sender = ApiEventSender()
        assertFalse(sender.sendEvent("not json")) // the server refuses it
        assertTrue(sender.sendEvent("[]"))
        server.stop()
        assertFalse(sender.sendEvent("[]")) // no server: the request fails
    }
}
