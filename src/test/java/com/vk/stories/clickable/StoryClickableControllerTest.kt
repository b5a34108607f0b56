/*
 * Tests the StoryClickableController singleton. The tests cover its hashtag and mention presets,
 * sticker limits and availability under feature toggles and story flags, and building stickers
 * from text. They also cover hashtag search and question sharing against the TestApi server, and
 * the stored hints and hashtag text size. Flags are written to the stories SharedPreferences with
 * commit, so they are in place before the next read. Asynchronous results, such as sent events or
 * saved sizes, are waited for with TestApi.await.
 */
package com.vk.stories.clickable

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.dalsaza.lite.TestApi
import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.cameraui.CameraActivity
import com.vk.cameraui.CameraUI
import com.vk.cameraui.builder.CameraParams
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StickerType
import com.vk.dto.stories.model.StickerType.*
import com.vk.dto.stories.model.StoryEntry
import com.vk.dto.stories.model.StoryQuestionEntry
import com.vk.dto.stories.model.clickable.ClickableMention
import com.vk.dto.stories.model.clickable.ClickableQuestion
import com.vk.dto.stories.model.clickable.ClickableStickers
import com.vk.dto.stories.model.clickable.HashtagStyle
import com.vk.dto.stories.model.clickable.MentionStyle
import com.vk.stories.analytics.StoryViewAnalyticsParams
import com.vk.stories.clickable.models.StoryHashtagSearchResult
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryClickableControllerTest {
    private val c = StoryClickableController.INSTANCE
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun toggles(vararg on: Features.Type) =
        FeatureManager.applyToggles(on.map { FeatureManager.Toggle(it.key, true) }, 1, null)

    private fun storyFlag(key: String, value: Boolean) =
        app.getSharedPreferences("stories", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit()

    @Test
    fun presetsLimitsAndAvailability() {
        val hashtags = c.hashtagPresets
        assertEquals(listOf(HashtagStyle.BLUE_GRADIENT, HashtagStyle.TRANSPARENT), hashtags.map { it.style })
        // The first hashtag preset is the shared default object, and its text colour equals its
        // gradient's start colour; the transparent preset has no gradient.
        assertSame(hashtags[0], StoryClickableController.getDefaultHashtagParams())
        assertEquals(hashtags[0].textColor, hashtags[0].gradient!!.startColor)
        assertNull(hashtags[1].gradient)
        assertEquals(listOf(MentionStyle.RED_GRADIENT, MentionStyle.TRANSPARENT), c.mentionPresets.map { it.style })
        assertSame(StoryClickableController.getTypeface(), c.mentionPresets[1].typeface)

        VKAccountManager.save(VKAccount(1, "Me", "t", 5, 7, 2, 3))
        // The hashtag, mention, link and market limits equal the 5, 7, 2 and 3 saved on the
        // account just above; GIF starts at 0.
        val limits = mapOf(EMOJI to Int.MAX_VALUE, DRAWING to Int.MAX_VALUE, HASHTAG to 5, MENTION to 7, LINK to 2,
            MARKET to 3, QUESTION to 1, POLL to 1, MUSIC to 1, TIME to 1, PHOTO to 4, PLACE to 3, TEXT to 10,
            GIF to 0, MASK to Int.MAX_VALUE, EFFECT to Int.MAX_VALUE)
        assertEquals(limits, StickerType.values().associateWith { StoryClickableController.getStickerLimit(it) })
        val off = setOf(GIF, TIME, MASK, EFFECT)
        // Before any toggle, every type except GIF, TIME, MASK and EFFECT is available; the
        // message names the failing type.
        StickerType.values().forEach { assertEquals(it.name, it !in off, StoryClickableController.isStickerAvailable(it)) }
        assertFalse(StoryClickableController.isStoryBoxEnabled() || StoryClickableController.isMentionIconEnabled())

        toggles(Features.Type.FEATURE_STORY_GIF, Features.Type.FEATURE_STORY_TIME, Features.Type.FEATURE_STORY_BOX,
            Features.Type.FEATURE_STORY_MENTION_ICON)
        listOf("sticker_restricted", "experimental_stickers", "test_stickers").forEach { storyFlag(it, true) }
        storyFlag("new_stickers", false)
        // With the toggles and flags set, GIF becomes unlimited and every type except MARKET and
        // MUSIC becomes available.
        assertEquals(Int.MAX_VALUE, StoryClickableController.getStickerLimit(GIF))
        val now = StickerType.values().filter { StoryClickableController.isStickerAvailable(it) }.toSet()
        assertEquals(StickerType.values().toSet() - setOf(MARKET, MUSIC), now)
        assertTrue(StoryClickableController.isStoryBoxEnabled() && StoryClickableController.isMentionIconEnabled())

        // The maximum sticker width is the screen width minus 8 dp and 12 dp on each side.
        assertEquals(Screen.getWidth() - 2 * Screen.dp(8) - 2 * Screen.dp(12), c.stickerMaxWidth)
        assertTrue(CameraUI.getStoryModes().all { StoryClickableController.isStoryState(it) })
    }

    @Test
    fun hashtagAndMentionStickers() {
        listOf("tag", "#tag").forEach {
            val sticker = c.createHashtagSticker(it, null)
            // Text with or without a leading # yields #tag without a doubled #, and a null style
            // picks the default preset.
            assertEquals("#tag", sticker.params.text.text)
            assertSame(StoryClickableController.getDefaultHashtagParams(), sticker.params.style)
            assertEquals(c.hashtagTextSize, sticker.params.text.textSize)
        }
        assertSame(c.hashtagPresets[1], c.createHashtagSticker("x", c.hashtagPresets[1]).params.style)

        // [id5|durov] gives id 5, name durov and the label @durov, at the mention text size in the
        // red gradient style.
        val mention = c.createMentionSticker("[id5|durov]", null)!!.params
        assertEquals(5, mention.mention.id)
        assertEquals("durov", mention.mention.name)
        assertEquals("@durov", mention.text.text)
        assertEquals(c.mentionTextSize, mention.text.textSize)
        assertSame(MentionStyle.RED_GRADIENT, mention.style.style)
        // A name that already starts with @ gets no second one.
        assertEquals("@club", c.createMentionSticker("[club3|@club]", c.mentionPresets[1])!!.params.text.text)
        val long = "a".repeat(30)
        val cut = c.createMentionSticker("[id7|$long]", null)!!.params
        // A 30-character name is cut to 22 characters plus an ellipsis in the label, while the
        // mention keeps the full name.
        assertEquals("@" + "a".repeat(22) + "\u2026", cut.text.text)
        assertEquals(long, cut.mention.name)
        // Text outside the bracket form, or an id without a number, gives null.
        assertNull(c.createMentionSticker("durov", null))
        assertNull(ClickableMention.parse("[id|x]"))
    }

    @Test
    fun hashtagSearch() {
        // No server runs yet: a short text gets its empty result without a request.
        assertEquals(emptyList<String>(), c.searchHashtags("#").blockingFirst().items)
        val server = TestApi.start(JSONObject().put("story_hashtags", JSONArray(listOf("#travel", "#food", "#Tram"))))
        try {
            var result: StoryHashtagSearchResult? = null
            c.searchHashtags("#tr").subscribe { result = it }
            TestApi.await { result != null }
            // Of the three returned tags, only those starting with #tr in either case are kept, in
            // their original order.
            assertEquals(listOf("#travel", "#Tram"), result!!.items)
        } finally {
            server.stop()
        }
    }

    @Test
    fun shareQuestionOpensCameraAndReports() {
        val server = TestApi.start()
        try {
            val answer = StoryQuestionEntry("tc1", "My answer", 9, null)
            val question = ClickableQuestion("Why?", 0xFF3F51B5.toInt(), emptyList())
            val mention = ClickableMention(2, "n", "r", null, null, emptyList())
            val story = StoryEntry(1, 44, ClickableStickers(listOf(mention, question)))
            c.shareQuestion(app, null, story, answer, StoryViewAnalyticsParams("feed"))
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(CameraActivity::class.java.name, intent.component!!.className)
            @Suppress("DEPRECATION")
            val params = intent.getSerializableExtra(CameraActivity.EXTRA_PARAMS) as CameraParams
            // With a null source the ref is empty, the entry point is question_sticker, and the
            // owner is id 1 named Test User.
            assertEquals(listOf("", "question_sticker", 1, "Test User"), listOf(params.ref, params.entryPoint, params.ownerId, params.ownerName))
            assertEquals(CameraUI.getStoryModes(), params.modes)
            assertTrue(params.modeLocked)
            // The camera is locked to the story modes, and its answer payload includes both the
            // answer text and the question text.
            assertTrue(params.storyAnswer!!.contains("My answer") && params.storyAnswer!!.contains("Why?"))

            // A story without a question sticker starts no activity, but its share is still
            // reported, so two events reach the server.
            c.shareQuestion(app, "src", StoryEntry(1, 45, ClickableStickers(listOf(mention))), StoryQuestionEntry("tc2", "a", 9, null), null)
            assertNull(shadowOf(app).nextStartedActivity)
            val events = server.list("stat_events")
            TestApi.await { synchronized(server.state) { events.length() == 2 } }
            // The events are sorted by track code because their arrival order is not fixed.
            val sent = (0..1).map { events.getJSONObject(it).getJSONObject("params") }.sortedBy { it.getString("track_code") }
            assertEquals(listOf("question_share", "tc1", "feed"), sent[0].let { listOf(it["action"], it["track_code"], it["ref"]) })
            assertEquals("tc2", sent[1].getString("track_code"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun hintsAndStoredTextSize() {
        listOf(c::isMentionHintShown to c::showMentionHint, c::isHashtagHintShown to c::showHashtagHint,
            c::isPlaceHintShown to c::showPlaceHint).forEach { (shown, mark) ->
            assertTrue(shown())
            mark()
            assertFalse(shown())
        }
        assertTrue(c.shouldShowMusicHint())
        storyFlag("music_restricted", true)
        assertFalse(c.shouldShowMusicHint())

        assertEquals(-1f, StoryClickableController.getStoredHashtagTextSize())
        val floor = c.hashtagTextSize
        // Saving is asynchronous, hence the awaits; a stored size below the base leaves
        // hashtagTextSize at the base.
        StoryClickableController.saveMaxHashtagTextSize(floor - 5f)
        TestApi.await { StoryClickableController.getStoredHashtagTextSize() == floor - 5f }
        assertEquals(floor, c.hashtagTextSize)
        StoryClickableController.saveMaxHashtagTextSize(floor + 40.6f)
        TestApi.await { StoryClickableController.getStoredHashtagTextSize() == floor + 40.6f }
        // A stored value of floor + 40.6 yields a text size of floor + 41, and new hashtag
        // stickers use that size.
        assertEquals(floor + 41, c.hashtagTextSize)
        assertEquals(c.hashtagTextSize, c.createHashtagSticker("t", null).params.text.textSize)
        assertFalse(StoryClickableController.isStickerBorderDebugEnabled())
    }
}
