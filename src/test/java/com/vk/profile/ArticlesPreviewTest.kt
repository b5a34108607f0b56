/*
 * Tests the articles preview that the counters cache builds for an owner from seeded groups and
 * articles. The preview is the first article's photo at a fitting size, or the owner's photo
 * blurred when no article has a photo, or nothing. A result, even an empty one, is reused without
 * a second request.
 */
package com.vk.profile

import com.dalsaza.lite.TestApi
import com.vk.imageloader.postprocessors.StoryPreviewPostProcessor
import com.vk.profile.adapter.counters.CountersCacheManager
import com.vk.profile.adapter.counters.CountersCacheManager.CounterPreview
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticlesPreviewTest {
    private fun preview(ownerId: Int): CounterPreview? {
        // Subscribes a test observer, runs the main looper until the stream ends and returns the
        // first value, or null when nothing was emitted.
        val obs = CountersCacheManager.articlesPreview(ownerId).test()
        TestApi.await { obs.isTerminated }
        obs.assertNoErrors()
        return obs.values().firstOrNull()
    }

    @Test
    fun firstArticlePhotoAtSizeOrOwnerPhotoBlurredOrNothing() {
        val server = TestApi.start(JSONObject("""{
            "groups": [{"id": 5, "name": "A", "photo": "p5"}, {"id": 6, "name": "B", "photo": "p6"}, {"id": 7, "name": "C"}],
            "articles": [
                {"id": 1, "owner_id": -5, "title": "First", "photo": {"sizes": [{"width": 100, "url": "s"}, {"width": 400, "url": "m"}, {"width": 800, "url": "l"}]}},
                {"id": 2, "owner_id": -5, "title": "Second"},
                {"id": 3, "owner_id": -6, "title": "No photo"}
            ]}"""))
        try {
            val withPhoto = preview(-5)!!
            // The sizes are 100, 400 and 800 wide, and dp(130) falls between 100 and 400, so the
            // 400-wide "m" is chosen.
            assertEquals("m", withPhoto.url) // the narrowest at least dp(130) wide
            assertEquals("First", withPhoto.title)
            assertNull(withPhoto.postprocessor)
            assertNotNull(withPhoto.colorFilter)

            // Owner -6 has an article without a photo, so the preview falls back to group 6's
            // photo with the blurring post-processor.
            val blurred = preview(-6)!!
            assertEquals("p6", blurred.url)
            assertEquals("No photo", blurred.title)
            assertTrue(blurred.postprocessor is StoryPreviewPostProcessor)

            // Group 7 has no article, so there is no preview.
            assertNull(preview(-7))
            server.stop()
            // The server is already down, so a second null shows that the empty result came from
            // the cache.
            assertNull(preview(-7)) // kept: no second request
        } finally {
            server.stop()
        }
    }
}
