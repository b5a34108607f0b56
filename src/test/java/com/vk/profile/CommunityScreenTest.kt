package com.vk.profile

import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.dalsaza.lite.ImagePickerActivity
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.TestApi
import com.vk.imageloader.view.VKImageView
import com.vk.media.player.video.view.VideoTextureView
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.community.CommunityBorderedImageView
import com.vk.profile.ui.community.CommunityFragment
import com.vk.profile.ui.components.HeaderActionButtons
import com.vk.profile.ui.cover.CoverViewPager
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.stories.StoryViewDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunityScreenTest {
    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity

    @After
    fun stop() = server.stop()

    private fun open(vararg fields: Pair<String, Any>): CommunityHeaderView {
        val group = JSONObject().put("id", 5).put("name", "Club").put("type", "group").put("is_closed", 1)
        fields.forEach { group.put(it.first, it.second) }
        server = TestApi.start(JSONObject().put("groups", JSONArray().put(group)))
        server.register("photos.get") { JSONObject().put("items", JSONArray().put(JSONObject().put("id", 9).put("owner_id", -5))) }
        val intent = BaseProfileFragment.ProfileFragmentBuilder(-5).intent(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as CommunityFragment
        TestApi.await { fragment.headerView != null }
        return fragment.headerView!!
    }

    private fun tracked(type: String): Boolean {
        val events = server.state.optJSONArray("stat_events") ?: return false
        return (0 until events.length()).map { events.getJSONObject(it) }
            .any { it.getString("name") == "community_screen" && it.getJSONObject("params").optString("type") == type }
    }

    @Test
    fun negativeIdShowsCommunityHeader() {
        val header = open("verified" to 1, "photo" to "file:///p.jpg", "cover" to JSONObject().put("url", "file:///c.jpg"),
            "addresses" to JSONObject().put("count", 1).put("main_address", JSONObject().put("address", "Main st 1").put("city", "Town")))
        assertEquals("Club", header.profileName.text.toString())
        assertNotNull(header.profileName.compoundDrawables[2])
        assertEquals("Open group", header.label!!.text.toString())
        assertEquals("Main st 1, Town", header.secondaryLabel!!.text.toString())
        assertEquals(View.VISIBLE, header.groupCover!!.visibility)
        assertEquals("file:///c.jpg", (header.groupCover as VKImageView).url)
        assertEquals("file:///p.jpg", header.profilePhoto.url)
        assertEquals(View.VISIBLE, header.profilePhoto.visibility)
        val join = header.findViewById<HeaderActionButtons>(R.id.action_buttons).getChildAt(0) as TextView
        assertEquals("join" to "Apply to join", join.tag to join.text.toString())
    }

    @Test
    fun bannedAndPhotoLessCommunities() {
        val banned = open("ban_info" to JSONObject().put("comment", "Spam"))
        assertEquals(View.GONE, banned.profilePhoto.visibility)
        assertEquals("Spam", banned.findViewById<TextView>(R.id.ban_reason).text.toString())
        assertEquals(View.GONE, banned.groupCover!!.visibility)
        server.stop()

        val empty = open("admin_level" to 2, "live_covers" to JSONArray().put("file:///l.jpg"))
        assertTrue(empty.groupCover is CoverViewPager && empty.groupCover!!.visibility == View.VISIBLE)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.profile_photo_empty).visibility)
        // A moderator's tap on the missing photo offers to change it.
        empty.profilePhoto.performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        TestApi.await { tracked("default") }
    }

    @Test
    fun photoTapOpensStoriesWithAutoplayPausedElseThePhoto() {
        val header = open("photo" to "file:///p.jpg", "stories" to JSONArray().put(JSONObject().put("id", 1)))
        val video = header.findViewById<VideoTextureView>(2131365513)
        assertTrue(video.isPlaying)
        assertTrue((header.profilePhoto as CommunityBorderedImageView).ringContainer!!.hasNewStories())
        header.profilePhoto.performClick()
        val dialog = ShadowDialog.getLatestDialog() as StoryViewDialog
        assertTrue(dialog.isShowing)
        assertFalse(video.isPlaying)
        dialog.dismiss()
        TestApi.await { video.isPlaying && tracked("story") }
        server.stop()

        val plain = open("photo" to "file:///p.jpg")
        plain.profilePhoto.performClick()
        TestApi.await { ShadowDialog.getLatestDialog()?.isShowing == true && tracked("default") }
        assertNull((plain.profilePhoto as CommunityBorderedImageView).ringContainer)
    }
}
