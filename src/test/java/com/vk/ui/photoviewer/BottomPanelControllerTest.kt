/*
 * Tests the photo viewer's bottom panel against a local fake API server that TestApi starts with
 * seeded photos and docs. The panel shows like, comment, repost and tag counters, the description,
 * the location and document saving. Tests show a PhotoViewer dialog and look up views in its decor
 * view. The text, shown and click helpers act on whatever root was set last, either by open or by
 * hand. Server handlers change server state, which tests read back through server.list to confirm
 * a request took effect.
 */
package com.vk.ui.photoviewer

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import apiserver.ApiServer
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.TestApi
import com.dalsaza.lite.attachments.DocumentAttachment
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.bridges.ImageViewerBridge
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.photo.Photo
import com.vk.dto.photo.PhotoTag
import com.vk.navigation.Navigator
import com.vk.photoviewer.PhotoCommentsFragment
import com.vk.photoviewer.PhotoViewer
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.community.CommunityFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class BottomPanelControllerTest {
    private lateinit var server: ApiServer
    private lateinit var activity: Activity
    private lateinit var root: View
    private val callback = object : PhotoViewer.Callback {
        // The callback hands the photo straight back, so the viewer never waits on an update.
        override fun update(photo: Photo, force: Boolean, done: (Photo) -> Unit) = done(photo)
    }

    @Before
    fun setUp() {
        // Photo 10 of owner 2 is seeded with 10 likes, not liked, and two tags, and doc 7 of owner
        // 5 is titled "a.pdf". Later tests expect server counts derived from these.
        server = TestApi.start(JSONObject("""{
            "photos": [{"id": 10, "owner_id": 2, "likes": 10, "user_likes": 0,
                        "tags": [{"tagged_name": "Ann"}, {"tagged_name": "Bob"}]}],
            "docs": [{"id": 7, "owner_id": 5, "title": "a.pdf"}]}"""))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The default id 10 and owner 2 match the seeded photo. Ids such as 99 are unknown to the
     * server.
     */
    private fun photo(id: Int = 10, init: Photo.() -> Unit = {}) = Photo().apply { this.id = id; ownerId = 2; init() }

    /**
     * Each open replaces root, so later helper calls target the newest viewer.
     */
    private fun open(vararg items: AttachmentWithMedia): PhotoViewer =
        PhotoViewer(activity, items.toList(), 0, callback).also { it.show(); root = it.window!!.decorView }

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun shown(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(id: Int) = root.findViewById<View>(id).performClick()

    @Test
    fun bindShowsCountersTextAndRows() {
        // The 1234 likes display as "1.2K", and the mention markup displays only its name.
        val first = photo { likes = 1234; comments = 5; text = "see [id2|Ann] at http://example.com"; canComment = true }
        val viewer = ImageViewerBridge.get().show(0, listOf(first, photo(11) { tagsCount = 2 }), activity, callback)
        root = viewer.window!!.decorView
        assertEquals("1.2K", text(R.id.tv_likes))
        assertEquals("5", text(R.id.photo_viewer_comments))
        // Zero reposts show as an empty string, not "0".
        assertEquals("", text(R.id.photo_viewer_reposts))
        assertEquals("see Ann at http://example.com", text(R.id.photo_viewer_descr))
        // Only the plain URL becomes a URLSpan, not the mention.
        val spans = (root.findViewById<TextView>(R.id.photo_viewer_descr).text as Spanned).getSpans(0, 40, URLSpan::class.java)
        assertEquals("http://example.com", spans.single().url)
        assertFalse(shown(R.id.photo_viewer_tags) || shown(R.id.photo_viewer_location) || shown(R.id.show_attached_goods))
        // The divider shows because the photo has a description.
        assertTrue(shown(R.id.bottom_divider))
        click(R.id.photo_viewer_comments)
        val started = shadowOf(activity).nextStartedActivity
        // Tapping comments starts an activity whose fragment is PhotoCommentsFragment.
        assertTrue(Navigator.fragmentOf(started) is PhotoCommentsFragment)

        // Paging to the second photo rebinds the panel. It shows its tag count, hides the
        // description and divider, and dims comments to 0.6 because canComment is unset.
        root.findViewById<ViewPager2>(R.id.photo_viewer_pager).currentItem = 1
        assertEquals("2", text(R.id.photo_viewer_tags))
        assertTrue(shown(R.id.photo_viewer_tags))
        assertFalse(shown(R.id.photo_viewer_descr) || shown(R.id.bottom_divider))
        assertEquals(0.6f, root.findViewById<View>(R.id.photo_viewer_comments).alpha)
    }

    @Test
    fun profilePhotoTapShowsServerCountersAndTakesBackItsLike() {
        // Photo 9 of community -5 is seeded already liked (user_likes 1) with full counters, so
        // the viewer must show the server's values.
        server.state.put("groups", JSONArray().put(JSONObject("""{"id": 5, "name": "Club", "type": "group", "photo": "file:///p.jpg"}""")))
        server.list("photos").put(JSONObject("""{"id": 9, "owner_id": -5, "album": "profile", "access_key": "k", "likes": 8, "user_likes": 1,
            "comments": 3, "can_comment": 1, "reposts": 2, "lat": 55.7, "long": 37.6, "tags": [{"tagged_name": "Ann"}]}"""))
        val intent = BaseProfileFragment.ProfileFragmentBuilder(-5).intent(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val community = main.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as CommunityFragment
        TestApi.await { community.headerView != null }
        community.headerView!!.profilePhoto.performClick()
        TestApi.await { ShadowDialog.getLatestDialog() is PhotoViewer }
        root = ShadowDialog.getLatestDialog().window!!.decorView
        val counters = listOf(R.id.tv_likes, R.id.photo_viewer_comments, R.id.photo_viewer_reposts, R.id.photo_viewer_tags)
        assertEquals(listOf("8", "3", "2", "1"), counters.map(::text))
        assertTrue(root.findViewById<View>(R.id.likes).isSelected && shown(R.id.photo_viewer_location))
        assertEquals(1f, root.findViewById<View>(R.id.photo_viewer_comments).alpha)
        click(R.id.likes)
        // Unliking must drop the count from 8 to 7 on screen and clear user_likes on the server.
        TestApi.await { text(R.id.tv_likes) == "7" && server.list("photos").getJSONObject(1).getInt("user_likes") == 0 }
        assertFalse(root.findViewById<View>(R.id.likes).isSelected)
    }

    @Test
    fun likeShowsAtOnceTakesServerCountAndReachesOtherPanels() {
        // The local photo says 3 likes, while the server's photo 10 holds 10.
        val shown = photo { likes = 3 }
        open(PhotoAttachment(shown))
        val other = BottomPanelController(activity).apply { bind(PhotoAttachment(photo { likes = 3 })) }
        click(R.id.likes)
        // The tap shows 4 at once, before the server answers.
        assertEquals("4", text(R.id.tv_likes))
        assertTrue(root.findViewById<View>(R.id.likes).isSelected)
        // The server's count of 11 then replaces the local guess, and the other panel bound to a
        // separate Photo with the same id shows it too.
        TestApi.await { text(R.id.tv_likes) == "11" }
        assertEquals("11", other.view.findViewById<TextView>(R.id.tv_likes).text.toString())
        assertEquals(1, server.list("photos").getJSONObject(0).getInt("user_likes"))
        other.release()
    }

    @Test
    fun failedLikeRollsBack() {
        // Photo 99 is unknown to the server, so the like request ends in an "Access denied" toast.
        // The count returns to 3 and the button is deselected.
        open(PhotoAttachment(photo(99) { likes = 3 }))
        click(R.id.likes)
        assertEquals("4", text(R.id.tv_likes))
        TestApi.await { ShadowToast.getTextOfLatestToast() == "Access denied" }
        assertEquals("3", text(R.id.tv_likes))
        assertFalse(root.findViewById<View>(R.id.likes).isSelected)
    }

    @Test
    fun secondTapInFlightSendsLatestState() {
        val calls = Collections.synchronizedList(ArrayList<String>())
        // Both handlers are replaced: add answers 1 and delete answers 7, so the final text shows
        // which response won.
        server.register("likes.add") { calls += "add"; JSONObject().put("likes", 1) }
        server.register("likes.delete") { calls += "delete"; JSONObject().put("likes", 7) }
        val shown = photo()
        open(PhotoAttachment(shown))
        click(R.id.likes)
        // The second tap comes while the like request is in flight and undoes it.
        click(R.id.likes)
        TestApi.await { calls.size == 3 && text(R.id.tv_likes) == "7" }
        // Sorting compares the calls as a multiset. Only the last call's order matters: it must be
        // a delete, matching the final unliked state.
        assertEquals(listOf("add", "delete", "delete"), calls.sorted())
        assertEquals("delete", calls.last())
        assertFalse(shown.isLiked)
    }

    @Test
    fun tagsLoadWhenStaleAndNoTagsToast() {
        // tagsCount says 2 but only one tag is held locally, so the tap fetches the seeded tags
        // and joins their names with ", ".
        open(PhotoAttachment(photo { tagsCount = 2; tags = arrayListOf(PhotoTag().apply { name = "Old" }) }))
        click(R.id.photo_viewer_tags)
        TestApi.await { shown(R.id.photo_viewer_tag_names) }
        assertEquals("Ann, Bob", text(R.id.photo_viewer_tag_names))

        open(PhotoAttachment(photo()))
        // A photo without tags shows the tag-error toast instead.
        click(R.id.photo_viewer_tags)
        assertEquals(activity.getString(R.string.photoview_tagerror), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun locationOpensGeoIntent() {
        open(PhotoAttachment(photo { latitude = 55.7; longitude = 37.6 }))
        assertTrue(shown(R.id.photo_viewer_location))
        // The location text appears asynchronously as the raw coordinates.
        TestApi.await { text(R.id.photo_viewer_location) == "55.7, 37.6" }
        click(R.id.photo_viewer_location)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The geo URI carries the coordinates twice, with zoom 18.
        assertEquals("geo:55.7,37.6?z=18&q=55.7,37.6", intent.dataString)
    }

    @Test
    fun documentSavedOnceAndShared() {
        // Document 8 of owner 1 gets no save button. Owner 1 is also the owner the server gives
        // the saved copy below.
        open(PhotoAttachment(photo { text = "described" }), DocumentAttachment(1, 8, null))
        assertTrue(shown(R.id.photo_viewer_descr) && shown(R.id.bottom_divider))
        root.findViewById<ViewPager2>(R.id.photo_viewer_pager).currentItem = 1
        assertFalse(shown(R.id.photo_viewer_save_docs) || shown(R.id.likes) || shown(R.id.photo_viewer_descr) || shown(R.id.bottom_divider))

        open(DocumentAttachment(5, 7, null))
        assertTrue(shown(R.id.photo_viewer_save_docs))
        click(R.id.photo_viewer_save_docs)
        // After saving, the button hides and the server holds a second docs entry: a copy for
        // owner 1 with the same title.
        TestApi.await { !shown(R.id.photo_viewer_save_docs) }
        assertEquals(activity.getString(R.string.document_added_title), ShadowToast.getTextOfLatestToast())
        val copy = server.list("docs").getJSONObject(1)
        assertEquals(1, copy.getInt("owner_id"))
        assertEquals("a.pdf", copy.getString("title"))

        // On a document, the repost button shares the text "doc<owner>_<id>" through a chooser.
        click(R.id.photo_viewer_reposts)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("doc5_7", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun panelHiddenForPhotoWithoutIdsOrOtherAttachments() {
        val panel = BottomPanelController(activity)
        // Binding a photo with id 0 hides the panel. Binding a normal photo shows it again, so
        // bind sets visibility on every call.
        panel.bind(PhotoAttachment(photo(0)))
        assertEquals(View.GONE, panel.view.visibility)
        panel.bind(PhotoAttachment(photo()))
        assertEquals(View.VISIBLE, panel.view.visibility)
        // An attachment that is neither a photo nor a document hides the panel too.
        panel.bind(object : AttachmentWithMedia {
            override fun getId() = 1
            override fun getOwnerId() = 1
        })
        assertEquals(View.GONE, panel.view.visibility)
        panel.release()
    }
}
