/*
 * Checks that each API request reports its outcome to the Vigo session: a JSON answer, an API
 * error answer for the body "bad", no server at all, and an answer that is not JSON. The toggle is
 * applied before the first request because the session is built then. The expected list records
 * success and error with their codes, and a failed entry for each of the two failures.
 */
package com.vk.vigo

import com.dalsaza.lite.TestApi
import com.sun.net.httpserver.HttpServer
import com.vk.api.stats.StatEventsAdd
import com.vk.core.preference.Preference
import com.vk.toggle.FeatureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class VigoTest {
    @Test
    fun apiRequestsReportEachOutcomeToTheSession() {
        // The session is built on the first request, so the toggle is the one an earlier start's sync stored.
        FeatureManager.applyToggles(listOf(FeatureManager.Toggle("vigo", true)), 1, null)
        val server = TestApi.start()
        StatEventsAdd("[]").executeSync()
        StatEventsAdd("bad").executeSync()
        server.stop()
        // A plain HTTP server on a free loopback port that answers every path with six bytes of
        // HTML, so the request gets a 200 whose body cannot be parsed.
        val page = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 6); it.responseBody.use { out -> out.write("<html>".toByteArray()) } }
        }
        page.start()
        Preference.getSharedPreferences().edit().putString("apiHost", "http://127.0.0.1:${page.address.port}").commit()
        assertNull(StatEventsAdd("[]").executeSync()) // an answer that isn't JSON fails like no answer
        page.stop(0)
        StatEventsAdd("[]").executeSync()
        val session = VigoApi.session!!
        assertEquals("5d18", session.svcid)
        assertEquals(listOf("success:1,200,0,stats.addEvents", "error:1,200,100,stats.addEvents", "failed:1,stats.addEvents",
            "failed:1,stats.addEvents"), session.calls)
    }
}
