/*
 * Drives the community screen under Robolectric against the in-process test API server. Each test
 * first calls open, which seeds one closed group with id 5, starts the server with it, launches
 * MainActivity on profile -5 and waits for the header. The tests then tap header buttons, popup
 * items and dialog buttons through the helpers, and wait with TestApi.await until the screen and
 * the server agree. Two shared pieces of state carry the checks: the group JSONObject, which is
 * handed to the server and read back for member_status, and the server's stat_events list, which
 * tracked searches. open must run before any helper, because server, activity, fragment and group
 * are only set there.
 */
package com.vk.profile

import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import apiserver.ApiError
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommunityScreenTest {
    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity
    private lateinit var fragment: CommunityFragment
    /**
     * The same object is passed to the server, so tests can change keys on it (is_closed) and read
     * member_status back from it after server-side calls.
     */
    private lateinit var group: JSONObject

    /**
     * Tests that open twice stop the first server themselves before the second open replaces this
     * field.
     */
    @After
    fun stop() = server.stop()

    /**
     * Defaults to a closed group ("is_closed" 1, "type" "group"), then applies fields on top,
     * adding or overwriting keys; for example open("type" to "event", "is_closed" to 0) yields an
     * open event.
     */
    private fun open(vararg fields: Pair<String, Any>): CommunityHeaderView {
        group = JSONObject().put("id", 5).put("name", "Club").put("type", "group").put("is_closed", 1)
        fields.forEach { group.put(it.first, it.second) }
        server = TestApi.start(JSONObject().put("groups", JSONArray().put(group)))
        // photos.get returns one photo with id 9 owned by -5, so the screen has a community photo
        // list to load.
        server.register("photos.get") { JSONObject().put("items", JSONArray().put(JSONObject().put("id", 9).put("owner_id", -5))) }
        val intent = BaseProfileFragment.ProfileFragmentBuilder(-5).intent(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as CommunityFragment
        // The header exists only after the group has loaded from the server, so the method waits
        // before returning it.
        TestApi.await { fragment.headerView != null }
        return fragment.headerView!!
    }

    /**
     * Returns false when the server has recorded no stat_events yet, so the method can be polled
     * inside TestApi.await; otherwise it matches a "community_screen" event whose params.type
     * equals type.
     */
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
        // Index 2 of compoundDrawables is the right-hand drawable; with "verified" 1 the name
        // carries an icon there.
        assertNotNull(header.profileName.compoundDrawables[2])
        // "Closed group" and the "Apply to join" label both come from the default is_closed 1 that
        // open sets.
        assertEquals("Closed group", header.label!!.text.toString())
        // The main address and its city are joined with ", ".
        assertEquals("Main st 1, Town", header.secondaryLabel!!.text.toString())
        assertEquals(View.VISIBLE, header.groupCover!!.visibility)
        assertEquals("file:///c.jpg", (header.groupCover as VKImageView).url)
        assertEquals("file:///p.jpg", header.profilePhoto.url)
        assertEquals(View.VISIBLE, header.profilePhoto.visibility)
        val join = header.findViewById<HeaderActionButtons>(R.id.action_buttons).getChildAt(0) as TextView
        assertEquals("join" to "Apply to join", join.tag to join.text.toString())
        // The header is laid out at the full width of the fragment's list.
        assertEquals(fragment.getRecyclerView()!!.width, header.width)
    }

    @Test
    fun bannedAndPhotoLessCommunities() {
        // A ban_info comment hides both the photo and the cover and shows the comment as the ban
        // reason.
        val banned = open("ban_info" to JSONObject().put("comment", "Spam"))
        assertEquals(View.GONE, banned.profilePhoto.visibility)
        assertEquals("Spam", banned.findViewById<TextView>(R.id.ban_reason).text.toString())
        assertEquals(View.GONE, banned.groupCover!!.visibility)
        server.stop()

        // With admin_level 2, live covers and no photo, the cover becomes a CoverViewPager and the
        // empty-photo placeholder is shown.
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
        // When the group has stories, the header video plays and the photo's ring reports new
        // stories.
        assertTrue(video.isPlaying)
        assertTrue((header.profilePhoto as CommunityBorderedImageView).ringContainer!!.hasNewStories())
        header.profilePhoto.performClick()
        // Tapping the photo opens the story dialog and pauses the video; dismissing the dialog
        // resumes playback and records a "story" event.
        val dialog = ShadowDialog.getLatestDialog() as StoryViewDialog
        assertTrue(dialog.isShowing)
        assertFalse(video.isPlaying)
        dialog.dismiss()
        TestApi.await { video.isPlaying && tracked("story") }
        server.stop()

        // Without stories, the tap opens a plain dialog, records a "default" event, and the photo
        // has no ring container.
        val plain = open("photo" to "file:///p.jpg")
        plain.profilePhoto.performClick()
        TestApi.await { ShadowDialog.getLatestDialog()?.isShowing == true && tracked("default") }
        assertNull((plain.profilePhoto as CommunityBorderedImageView).ringContainer)
        // Without a cover the photo starts below the toolbar.
        val (photo, bar) = IntArray(2).also { plain.profilePhoto.getLocationInWindow(it) } to IntArray(2).also { fragment.getToolbar()!!.getLocationInWindow(it) }
        // Window coordinates: the photo's top is at or below the toolbar's bottom edge.
        assertTrue(photo[1] >= bar[1] + fragment.getToolbar()!!.height)
    }

    /**
     * The await's result is discarded; once a view with that tag exists, it is fetched again and
     * cast to TextView.
     */
    private fun button(tag: String) = TestApi.await { fragment.headerView?.findViewWithTag<View>(tag) != null }
        .let { fragment.headerView!!.findViewWithTag<TextView>(tag) }

    /** Taps the header button [tag] and picks [item] from its popup. */
    private fun press(tag: String, item: String? = null) {
        button(tag).performClick()
        // The popup item is found by its title and delivered straight to the popup's click
        // listener through its shadow, not by a click on a view; an unknown title throws from
        // first.
        item?.let { shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(items().first { m -> m.title == it }) }
    }

    /**
     * Only works when the latest dialog is an AlertDialog; otherwise the cast throws.
     */
    private fun ok() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun items() = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it) } }

    /**
     * The tag defaults to "join" for status 0 and to "options" otherwise. Both the server's
     * member_status and the button's label prefix must match; for example, awaitStatus(4, "Request
     * sent") waits for the options button to start with "Request sent".
     */
    private fun awaitStatus(status: Int, label: String, tag: String = if (status == 0) "join" else "options") = TestApi.await {
        group.optInt("member_status") == status && fragment.headerView?.findViewWithTag<TextView>(tag)?.text?.startsWith(label) == true
    }

    @Test
    fun joinRequestAndLeave() {
        // The group is closed, so join sends a request and moves to status 4.
        open()
        press("join")
        awaitStatus(4, "Request sent")
        // The group is opened on the server, so after the request is cancelled the label reads
        // "Join group" and the next join makes the user a member (status 1).
        group.put("is_closed", 0)
        press("options", "Cancel request")
        assertEquals("Cancel your request to Club?", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)
        ok()
        awaitStatus(0, "Join group")
        press("join")
        awaitStatus(1, "You are a member")
        press("options")
        // A member's options popup holds nothing but Leave.
        assertEquals(listOf("Leave"), items().map { it.title.toString() })
        press("options", "Leave").also { ok() }
        awaitStatus(0, "Join group")
    }

    @Test
    fun eventAttendMaybeAndCalendar() {
        // The start date is in epoch seconds, one hour ahead.
        open("type" to "event", "is_closed" to 0, "start_date" to System.currentTimeMillis() / 1000 + 3600)
        press("event_options", "Attend")
        awaitStatus(1, "You will attend")
        press("options", "Add to calendar")
        val calendar = shadowOf(activity).nextStartedActivity
        // "Add to calendar" starts an ACTION_INSERT intent whose event title is the group name.
        assertEquals(Intent.ACTION_INSERT to "Club", calendar.action to calendar.getStringExtra(CalendarContract.Events.TITLE))
        press("options", "Leave").also { ok() }
        // After leaving an event, the button reverts to the "event_options" tag with the label
        // "Attend".
        awaitStatus(0, "Attend", "event_options")
        press("event_options", "Maybe")
        // "Maybe" sets status 2, shown as "You are invited".
        awaitStatus(2, "You are invited")
    }

    @Test
    fun callToActionOpensItsLinkAndErrorsKeepTheState() {
        // Action type 1 with a url target: pressing the button starts an activity with that url as
        // its data.
        open("action_button" to JSONObject().put("action_type", 1).put("title", "Shop").put("target", JSONObject().put("url", "https://example.com/shop")))
        press("call_to_action")
        assertEquals("https://example.com/shop", shadowOf(activity).nextStartedActivity.dataString)
        // groups.join now fails with code 100; the error message appears as a toast, and both the
        // status and the label stay unchanged.
        server.register("groups.join") { throw ApiError(100, "Bad group") }
        press("join")
        TestApi.await { ShadowToast.getTextOfLatestToast() == "Bad group" }
        assertEquals(0, group.optInt("member_status"))
        assertEquals("Apply to join", button("join").text.toString())
    }
}
