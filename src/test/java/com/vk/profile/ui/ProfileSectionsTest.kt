/*
 * Covers the rest of the profile screen on a 360x1000dp configuration: section shortcuts, avatar
 * picking and upload, photo options, activity results, broadcasts, width modes, scroll-driven
 * header effects, stories, hints, the website field, wall search, QR and app indexing. The server
 * holds the own profile 1, with 30 wall posts and two photo counters, and Ann (2), who has one
 * story. open launches MainActivity on a uid and waits until the profile is loaded and the refresh
 * spinner has stopped. reloadsTo proves that an action caused a reload by planting a new status on
 * the server before the action and waiting until that status has been fetched. controller always
 * refers to the activity from the latest open.
 */
package com.vk.profile.ui

import android.app.*
import android.content.*
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsaza.lite.*
import com.dalsaza.lite.auth.*
import com.dalsaza.lite.fragments.ProfileFragment
import com.google.android.gms.appindexing.AppIndex
import com.vk.cameraui.CameraActivity
import com.vk.cameraui.builder.CameraParams
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.user.UserProfile
import com.vk.hints.HintsManager
import com.vk.navigation.Navigator
import com.vk.photoviewer.PhotoViewer
import com.vk.profile.adapter.items.ViewInfoItem
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class ProfileSectionsTest {
    /**
     * Thirty wall posts give the list more than 20 items, enough to scroll past the header.
     */
    private val server = TestApi.start(JSONObject("""{"profiles": {
        "1": {"id": 1, "first_name": "Test", "last_name": "User", "domain": "me", "city": "Town", "can_see_all_posts": 1, "counters": {"user_photos": 2}},
        "2": {"id": 2, "first_name": "Ann", "last_name": "Lee", "domain": "ann", "stories": [{"id": 3}]}},
      "walls": {"1": [${(1..30).joinToString { """{"id": $it, "from_id": 1, "text": "Post $it"}""" }}]}}"""))
    private lateinit var controller: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    private val main get() = controller.get()

    @After
    fun stop() {
        server.stop()
        MilkshakeHelper.setEnabled(false)
    }

    /**
     * The default uid 0 opens the signed-in user's own page (the section intents below carry uid
     * 1). Negative community uids return without waiting.
     */
    private fun open(uid: Int = 0): BaseProfileFragment<*, *> {
        controller = Robolectric.buildActivity(MainActivity::class.java, BaseProfileFragment.ProfileFragmentBuilder(uid).intent(app)).setup()
        val f = main.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as BaseProfileFragment<*, *>
        if (uid >= 0) TestApi.await { f.getPresenter().profile != null && !f.refreshing() }
        return f
    }

    /**
     * Optionally applies new qualifiers, sizes the window from the configuration's width and
     * height, and idles the main looper so layout runs.
     */
    private fun layout(qualifiers: String? = null) {
        qualifiers?.let { RuntimeEnvironment.setQualifiers(it) }
        main.resources.configuration.let { main.window.setLayout(it.screenWidthDp, it.screenHeightDp) }
        idle()
    }

    /** The wall loads after the profile; scrolling needs its posts. */
    private fun BaseProfileFragment<*, *>.awaitPosts() = TestApi.await { getRecyclerView()!!.adapter!!.itemCount > 20 }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun next(): Intent? = shadowOf(main).nextStartedActivity

    /**
     * The refresh state is read from the SwipeRefreshLayout, the paginated view's first child.
     */
    private fun BaseProfileFragment<*, *>.refreshing() = (getPaginatedView()!!.getChildAt(0) as SwipeRefreshLayout).isRefreshing

    /** Waits until [action] has made the screen reload the [status] set on the server. */
    private fun BaseProfileFragment<*, *>.reloadsTo(status: String, action: () -> Unit) {
        server.state.getJSONObject("profiles").getJSONObject("1").put("status", status)
        action()
        TestApi.await { getPresenter().profile!!.status == status && !refreshing() }
    }

    @Test
    fun sectionsOpenTheirScreens() {
        val f = open()
        // "Screen key=value ...": the screen the intent names and its arguments
        fun check(tag: String, expected: String) {
            f.openSection(tag)
            val i = next()!!
            assertEquals(expected, i.getStringExtra(Navigator.KEY_CLASS)!!.substringAfterLast('.') + expected.split(" ").drop(1)
                .joinToString("") { " " + it.substringBefore('=') + "=" + i.getBundleExtra(Navigator.KEY_ARGS)!!.get(it.substringBefore('=')) })
        }
        check("photos", "ProfileMainPhotosFragment uid=1 user_name_ins=Test can_view_user_photos=true")
        check("market", "MarketFragment owner_id=1")
        check("mutual_friends", "FriendsFragment uid=1 mutual=true")
        check("videos", "ProfileVideoCatalogFragment owner_id=1 entry_point=videos_user")
        check("audios", "MusicFragment owner_id=1")
        check("groups", "UserGroupsFragment uid=1")
        // Sections keyed by gid receive the negated uid, -1 on this page.
        check("topics", "BoardTopicsFragment gid=-1")
        check("members", "GroupMembersFragment gid=-1 type=0")
        check("docs", "DocumentsFragment owner_id=1")
        check("subscriptions", "SubscriptionsUserListFragment uid=1")
        check("podcasts", "PodcastEpisodesListFragment owner_id=1 ref=user_podcasts")
        check("events", "CommunityEventsFragment gid=-1")
        check("chats", "CommunityChatsFragment gid=-1 admin_level=0")
        f.openSection("stories")
        assertEquals("com.vk.stories.StoryViewActivity", next()!!.component!!.className)
        f.openSection("articles")
        assertEquals("https://vk.com/@id1", next()!!.dataString)
        // the host opens the target screen with what it was given
        f.openSection("gifts")
        // The gifts intent is run in a fresh MainActivity; its first fragment holds the
        // UserProfile argument with uid 1.
        val gifts = Robolectric.buildActivity(MainActivity::class.java, next()).setup().get().supportFragmentManager.fragments[0]
        assertEquals(1, gifts.requireArguments().getParcelable<UserProfile>("user")!!.uid)

        // These toggles change where audios and podcasts lead.
        app.getSharedPreferences("toggles", Context.MODE_PRIVATE).edit().putBoolean("music_new_catalog", true).putBoolean("podcasts_page", true).commit()
        check("audios", "MusicFragment ref=user_audios")
        check("podcasts", "PodcastFragment owner_id=1")
        // An account with an empty token makes audio start nothing and show the auth_required
        // toast.
        VKAccountManager.save(VKAccount(1, "Test User", "")) // signed out: audio asks to sign in
        f.openSection("audios")
        assertNull(next())
        assertEquals(app.getString(R.string.auth_required), ShadowToast.getTextOfLatestToast())
    }

    /** Taps button [index] of the picker the screen started (0: gallery, then its options). */
    private fun picker(index: Int): Pair<Intent, Activity> {
        // Takes the intent the screen started for a result, builds ImagePickerActivity from it,
        // and clicks the indexed child of its content's first ViewGroup.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick).setup().get()
        (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        return pick to picker
    }

    /**
     * Feeds the picker's result code and intent back to the screen's activity.
     */
    private fun answer(pick: Pair<Intent, Activity>) = shadowOf(main).receiveResult(pick.first, shadowOf(pick.second).resultCode, shadowOf(pick.second).resultIntent)

    @Test
    fun pickedPhotoIsCroppedAndUploaded() {
        val f = open()
        f.getProfileHeader()!!.findViewById<View>(R.id.avatar_layout).performClick()
        val pick = picker(0)
        // A 100x200 image is cropped to a centred square: its 100px height window starts at 50/200
        // = 0.25 and ends at 150/200 = 0.75, giving "0.0,0.25,1.0,0.75".
        val png = File(app.cacheDir, "in.png").apply { ImageIO.write(BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "png", this) }
        val gallery = shadowOf(pick.second).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // The gallery answers with the file's Uri.
        shadowOf(pick.second).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        answer(pick)
        TestApi.await { f.getPresenter().profile!!.user.photo == "photo1_1" } // uploaded, then reloaded by the photo broadcast
        val saved = server.list("photos").getJSONObject(0)
        assertEquals(png.length().toInt(), saved.getInt("size"))
        assertEquals("0.0,0.25,1.0,0.75", saved.getString("crop"))
        // The upload posts exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun photoOptionsOpenOrDeleteAndPhotoAction() {
        // The current photo is 5 in the profile album. Picker option 1 opens it in PhotoViewer,
        // and option 2 deletes it after confirmation.
        server.list("photos").put(JSONObject("""{"id": 5, "owner_id": 1, "album": "profile", "src": "photo1_5"}"""))
        server.state.getJSONObject("profiles").getJSONObject("1").put("photo", "photo1_5")
        val f = open()
        f.openPhotoPicker(false)
        answer(picker(1))
        TestApi.await { ShadowDialog.getLatestDialog() is PhotoViewer }
        f.openPhotoPicker(false)
        answer(picker(2))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApi.await { server.list("photos").length() == 0 && f.getPresenter().profile!!.user.photo == null }

        // The "photo" action starts PostPhotoActivity with option 0.
        f.onActionClicked(View(main), "photo")
        val post = next()!!
        assertEquals(PostPhotoActivity::class.java.name to 0, post.component!!.className to post.getIntExtra("option", -1))
    }

    @Test
    fun resultsToastRefreshInviteAndReload() {
        val f = open()
        // Result 3902 shows a toast and reloads; the unknown code 999 still triggers a reload.
        f.reloadsTo("edited") { f.onActivityResult(3902, Activity.RESULT_OK, null) }
        assertEquals(app.getString(R.string.raw_7f120bdc), ShadowToast.getTextOfLatestToast())
        f.reloadsTo("again") { f.onActivityResult(999, Activity.RESULT_OK, null) }

        // Result 3903 on community -5 invites user 7, which the server records as group 5 and user
        // 7.
        open(-5).onActivityResult(3903, Activity.RESULT_OK, Intent().putExtra("user", UserProfile().apply { uid = 7 }))
        TestApi.await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.raw_7f1205a8) }
        assertEquals("""[{"group_id":5,"user_id":7}]""", server.list("group_invites").toString())
    }

    @Test
    fun broadcastsReachOnlyTheMatchingProfileUntilDetached() {
        MilkshakeHelper.setEnabled(true)
        val f = open()
        // Broadcasts are sent with the app's data permission.
        fun send(action: String, id: Int) = app.sendBroadcast(Intent("com.vkontakte.android.$action").putExtra("id", id), "com.dalsaza.lite.permission.ACCESS_DATA")
        for (action in listOf("USER_PHOTO_CHANGED", "RELOAD_PROFILE", "ACTION_GROUP_STATUS_CHANGED")) {
            // A broadcast for another id (2) starts no refresh; the matching id 1 reloads the
            // page.
            send(action, 2)
            idle()
            assertFalse(action, f.refreshing())
            f.reloadsTo(action) { send(action, 1) }
        }
        // COUNTERS_UPDATED copies MenuCountersState.totalCount into the toolbar counter.
        MenuCountersState.totalCount = 4
        send("COUNTERS_UPDATED", 0)
        idle()
        assertEquals("4", f.getToolbar()!!.menu.findItem(R.id.action_menu_counters).actionView!!.findViewById<TextView>(R.id.counter).text)

        fun receivers(action: String) = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.vkontakte.android.$action") }
        // After stop, the counters receiver is gone but the reload receiver remains; destroy
        // removes it too.
        controller.pause().stop()
        assertEquals(listOf(0, 1), listOf(receivers("COUNTERS_UPDATED"), receivers("RELOAD_PROFILE")))
        controller.destroy()
        assertEquals(0, receivers("RELOAD_PROFILE"))
    }

    @Test
    fun widthModesRebuildItemsAndKeepTheScrollPlace() {
        val f = open()
        f.awaitPosts()
        val rv = f.getRecyclerView()!!
        // The mode is 0 at 360dp wide, 2 at 1000dp and 1 at 600dp. A mode change rebuilds the info
        // items (a new header instance) but keeps the first visible adapter position.
        assertEquals(0, BaseProfileFragment.layoutWidthMode)
        rv.scrollBy(0, 300)
        // This layout pass settles the scroll before the position is recorded.
        layout()
        val place = rv.getChildAdapterPosition(rv.getChildAt(0))
        val header = f.getInfoItems().first()
        layout("w1000dp-h360dp")
        assertEquals(2, BaseProfileFragment.layoutWidthMode)
        assertNotSame(header, f.getInfoItems().first())
        assertEquals(place, rv.getChildAdapterPosition(rv.getChildAt(0)))
        layout("w600dp-h500dp")
        assertEquals(1, BaseProfileFragment.layoutWidthMode)
    }

    @Test
    @Config(qualifiers = "sw600dp-w700dp-h1000dp")
    fun tabletPortraitIsWide() {
        open()
        // With sw600dp, a 700dp portrait width already gives mode 2.
        assertEquals(2, BaseProfileFragment.layoutWidthMode)
    }

    @Test
    fun oldDesignToolbarFadesInAndNameMorphsIntoTitle() {
        val f = open()
        f.awaitPosts()
        val toolbar = f.getToolbar()!!
        val header = f.getProfileHeader()!!
        val name = header.findViewById<TextView>(R.id.user_name)
        val avatarCover = header.findViewById<View>(R.id.avatar_layout)
        val avatar = (avatarCover.parent as ViewGroup).getChildAt(1) // the image under the cover
        // How much of the avatar is seen: its own and its parents' alpha, less the cover's.
        fun seen(v: View): Float = if (v === header) 1 - avatarCover.alpha else v.alpha * seen(v.parent as View)
        val title = toolbar.findViewById<TextView>(R.id.header_center_text_simple)
        // The top byte of the ARGB text colour.
        val titleAlpha = { title.currentTextColor ushr 24 }
        val rv = f.getRecyclerView()!!
        // Lays out and runs pre-draw listeners after each scroll, so scroll-driven changes apply
        // before the checks.
        fun scroll(dy: Int) = rv.run {
            scrollBy(0, dy)
            layout()
            viewTreeObserver.dispatchOnPreDraw()
        }
        scroll(0)
        assertEquals("Test User", title.text.toString())
        assertEquals(listOf(0, 0, 1f, 1f), listOf(toolbar.background.alpha, titleAlpha(), name.scaleX, seen(avatar)))
        // 90px in, the name has shrunk to between 0.75 and 0.99 while the title stays transparent.
        scroll(90)
        assertTrue(name.scaleX in 0.75f..0.99f)
        assertEquals(0, titleAlpha())
        // At the header's last row, the toolbar and title are opaque, the avatar is fully hidden
        // and the name is invisible.
        scroll(rv.getChildAt(0).bottom - 1) // the header's last pixel row still in the list
        assertEquals(listOf(255, 255, 0f, View.INVISIBLE), listOf(toolbar.background.alpha, titleAlpha(), seen(avatar), name.visibility))
    }

    @Test
    fun avatarOpensTheUsersStories() {
        // Ann's story (id 3) shows the ring; tapping the avatar opens the story viewer with
        // exactly one story, owner 2 and id 3.
        val header = open(2).getProfileHeader()!!
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.avatar_story_ring).visibility)
        header.findViewById<View>(R.id.avatar_layout).performClick()
        val i = next()!!
        @Suppress("UNCHECKED_CAST") val stories = i.getSerializableExtra("stories_containers") as List<StoriesContainer>
        assertEquals("com.vk.stories.StoryViewActivity", i.component!!.className)
        assertEquals(listOf(2 to 3), stories.flatMap { c -> c.stories.map { it.ownerId to it.id } })
    }

    @Test
    fun hintsShowOnce() {
        // Opening the page shows the first hint popup and marks both the archive and QR hints as
        // shown.
        val f = open()
        val first = shadowOf(app).latestPopupWindow
        assertFalse(first == null || HintsManager.shouldShow("stories:archive") || HintsManager.shouldShow("qr:sharing_point_profile_self"))
        f.updateScrollHints()
        val archive = shadowOf(app).latestPopupWindow
        assertNotSame(first, archive)
        assertFalse(HintsManager.shouldShow("profile:archive_tab"))
        // A second scroll-hint update and a reload show no new popup.
        f.updateScrollHints()
        f.reloadsTo("again") { f.getPresenter().reload() }
        assertSame(archive, shadowOf(app).latestPopupWindow)
        // a load that ends once the view is gone, the screen kept in the back stack, shows no hint
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_wrapper, Fragment()).addToBackStack(null).commit()
        main.supportFragmentManager.executePendingTransactions()
        (f as ProfileFragment).onProfileLoaded(f.profile)
        assertSame(archive, shadowOf(app).latestPopupWindow)
    }

    @Test
    fun websiteIsStoredApartFromThePhoto() {
        val f = open()
        val photo = f.profile.photoUrl
        // Only site changes; both photo fields keep their earlier value.
        f.setProfileWebsite("https://me.example")
        assertEquals(listOf(photo, photo, "https://me.example"), listOf(f.profile.photoUrl, f.profile.user.photo, f.profile.site))
    }

    @Test
    fun wallSearchQrAndAppIndexing() {
        val f = open()
        // Opening records an app-indexing view; destroying the activity clears it.
        val view = AppIndex.AppIndexApi.views.last()
        assertEquals(listOf("android-app://com.dalsaza.lite/vkontakte/m.vk.com/id1", "Test User", "https://vk.com/id1"),
            listOf(view.appUri.toString(), view.title, view.webUri.toString()))
        // The dots in the info item with that view id open wall search with the owner's id and
        // first name.
        f.getInfoItems().filterIsInstance<ViewInfoItem>().first { it.getViewId() == R.id.raw_7f0a0aec }.getItemView().findViewById<View>(R.id.wall_tree_dots).performClick()
        val search = next()!!.getBundleExtra(Navigator.KEY_ARGS)!!
        assertEquals(1 to "Test", search.getInt("owner_id") to search.getString("owner_name"))

        // the own profile opens the QR scanner, another one the QR dialog
        f.onOptionsItemSelected(RoboMenuItem(R.id.menu_action_outer))
        assertTrue((next()!!.getSerializableExtra(CameraActivity.EXTRA_PARAMS) as CameraParams).qrScanner)
        controller.destroy()
        assertTrue(AppIndex.AppIndexApi.views.isEmpty())
        (open(2) as ProfileFragment).getToolbar()!!.menu.performIdentifierAction(R.id.menu_action_outer, 0)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
