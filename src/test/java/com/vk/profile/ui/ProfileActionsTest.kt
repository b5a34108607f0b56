/*
 * Exercises a user profile's actions under Robolectric against the test API server: friendship
 * requests, blocking, hiding from the feed, notification subscriptions, the toolbar menu, the
 * own-page menu, calls and messages, the domain title, and API errors. The server is built with
 * the test instance, seeded with profile 1 ("Test User") and profile 2 ("Ann Lee"), and stopped
 * after each test together with the Milkshake flag. Helpers open a profile fragment by uid and
 * wait for its profile, find info-item buttons by tag, open the toolbar overflow, pick popup items
 * by title and confirm AlertDialogs. Most checks wait until the fragment's in-memory profile and
 * Ann's server record both show the expected value.
 */
package com.vk.profile.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.ActionMode
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import apiserver.ApiError
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.TestApi
import com.dalsaza.lite.TestApi.await
import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Friends
import com.dalsaza.lite.fragments.ProfileFragment
import com.dalsaza.lite.general.fragments.SettingsDomainFragment
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.fave.FaveController
import com.vk.fave.entities.FavePage
import com.vk.im.ui.bridges.ChatFragment
import com.vk.navigation.Navigator
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.ui.community.CommunityFragment
import com.vk.stats.StatsFragment
import com.vk.stories.archive.StoryArchiveFragment
import com.vk.toggle.Features
import com.vk.voip.VoipViewModel
import com.vk.webapp.consts.WebAppScreenNames
import com.vk.webapp.fragments.ReportFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActionsTest {
    /**
     * JUnit makes a new instance for each test, so each test starts a fresh server. Ann has a
     * genitive name, the domain "ann" and can_add_with_message 1.
     */
    private val server = TestApi.start(JSONObject("""{"profiles": {"1": {"id": 1, "first_name": "Test", "last_name": "User"},
        "2": {"id": 2, "first_name": "Ann", "last_name": "Lee", "first_name_gen": "Ann's", "domain": "ann", "can_add_with_message": 1}}}"""))
    /**
     * Re-reads the record from server state on every access, so puts go into the live server data
     * and reads see the server's updates.
     */
    private val ann get() = server.state.getJSONObject("profiles").getJSONObject("2")

    @After
    fun stop() {
        server.stop()
        // titleDomain switches Milkshake on; it is switched off after every test.
        MilkshakeHelper.setEnabled(false)
    }

    /**
     * F is erased, so the cast is unchecked here and a wrong type only fails where the result is
     * used. A positive uid opens a user, and -5 opens a community.
     */
    private fun <F> open(uid: Int) = Robolectric.buildActivity(MainActivity::class.java, BaseProfileFragment.ProfileFragmentBuilder(uid).intent(getApplication()))
        .setup().get().supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as F

    /**
     * This overload is for user pages and returns once the profile has loaded.
     */
    private fun open(uid: Int) = open<ProfileFragment>(uid).also { f -> await { f.profile != null } }

    private fun titles() = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    /**
     * The title's index in titles() selects the menu item; an unknown title gives -1 and getItem
     * fails.
     */
    private fun pick(title: String) = ShadowPopupMenu.getLatestPopupMenu().let { p ->
        shadowOf(p).onMenuItemClickListener.onMenuItemClick(p.menu.getItem(titles().indexOf(title)))
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun ok() = (dialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()

    /**
     * Searches each ViewInfoItem's view for the tag and returns the first hit; firstNotNullOf
     * throws if no item holds one.
     */
    private fun ProfileFragment.btn(tag: String) =
        getInfoItems().filterIsInstance<ViewInfoItem>().firstNotNullOf { it.getItemView().findViewWithTag<TextView>(tag) }

    private fun ProfileFragment.press(tag: String, item: String? = null) = btn(tag).performClick().also { item?.let(::pick) }

    /**
     * menu_action_outer opens the overflow popup, then the item is picked by title.
     */
    private fun ProfileFragment.menu(item: String) = getToolbar()!!.findViewById<View>(R.id.menu_action_outer).performClick().also { pick(item) }

    /**
     * Waits for the fragment's friendStatus and Ann's server friend_status to match s together.
     */
    private fun ProfileFragment.awaitStatus(s: Int) = await { profile.friendStatus == s && ann.optInt("friend_status") == s }

    private fun s(id: Int) = getApplication().getString(id)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * The text of the clipboard's first item; this throws if nothing has been copied.
     */
    private fun clip() = getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun friendship() {
        // With needs_add_confirm set, the add dialog hides its message field; the flag is cleared
        // before the dialog is confirmed.
        ann.put("needs_add_confirm", 1)
        val f = open(2)
        f.press("add")
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.profile_new_status_text)!!.visibility)
        ann.put("needs_add_confirm", 0)
        ok()
        // Status 3 means a request has been sent, which the options button shows as "Request
        // sent".
        f.awaitStatus(3)
        assertEquals("Request sent", f.btn("options").text)
        f.press("options")
        assertEquals(listOf("Cancel request", "Hide Ann's from the feed"), titles())
        pick("Cancel request")
        ok()
        f.awaitStatus(0)
        assertEquals("Request to Ann Lee cancelled", toast())
        // The shared Friends.statuses cache is reset to 0 as well.
        assertEquals(0, Friends.statuses[2])

        f.press("add")
        // Text typed into the dialog reaches the server as friend_request_text.
        dialog().findViewById<TextView>(R.id.profile_new_status_text)!!.text = "Hi"
        ok()
        f.awaitStatus(3)
        assertEquals("Hi", ann.getString("friend_request_text"))

        // An incoming request (status 2) appears only after a reload, and its menu offers accept
        // and decline.
        ann.put("friend_status", 2)
        f.getPresenter().reload()
        await { f.profile.friendStatus == 2 }
        f.press("options")
        assertEquals(listOf("Accept request", "Decline request"), titles())
        pick("Accept request")
        f.awaitStatus(1)
        // After removal, the refreshed profile reports canAddWithMessage false, so the next add
        // sends at once with no dialog, which is why no ok() follows it.
        ann.put("can_add_with_message", 0)
        f.press("options", "Remove from friends")
        await { Friends.statuses[2] == 0 && !f.profile.canAddWithMessage }
        assertEquals("Removed from friends", toast())
        f.press("add")
        f.awaitStatus(3)
    }

    @Test
    fun blockAndUnblock() {
        val f = open(2)
        // Blocking asks for confirmation first; unblocking acts at once, without an AlertDialog.
        f.menu("Block")
        assertEquals("Block Ann Lee?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
        ok()
        await { f.profile.blacklisted && ann.optInt("blacklisted_by_me") == 1 }
        assertEquals("Ann Lee is blocked", toast())
        f.menu("Unblock")
        assertFalse(dialog() is AlertDialog)
        await { !f.profile.blacklisted && ann.optInt("blacklisted_by_me") == 0 }
        assertEquals("Ann Lee is unblocked", toast())
    }

    @Test
    fun hideFromFeed() {
        // As a friend (status 1), Ann's options popup carries the feed toggle.
        ann.put("friend_status", 1)
        val f = open(2)
        f.press("options", "Hide Ann's from the feed")
        await { f.profile.feedBanned && ann.optInt("feed_banned") == 1 }
        assertEquals(s(R.string.raw_7f121023), toast())
        f.press("options", "Show Ann's in the feed")
        await { !f.profile.feedBanned && ann.optInt("feed_banned") == 0 }
        assertEquals(s(R.string.raw_7f121024), toast())

        // The community is added to the server's group list before it is opened as -5; toggleBan
        // then hides it from the feed.
        val group = JSONObject().put("id", 5).put("name", "Club")
        server.list("groups").put(group)
        val c = open<CommunityFragment>(-5)
        await { c.profile != null }
        c.toggleBan()
        await { c.profile.feedBanned && group.optInt("feed_banned") == 1 }
        assertEquals(s(R.string.raw_7f120256), toast())
    }

    @Test
    fun subscriptions() {
        // has_podcasts and has_live add podcast and live entries to the notification menu. Each
        // loop round turns on one subscription, then waits for its server key and its toast.
        ann.put("has_podcasts", 1).put("has_live", 1)
        val f = open(2)
        for ((item, key, toast) in listOf(Triple(R.string.raw_7f120f9e, "is_subscribed", R.string.raw_7f120f9f),
                Triple(R.string.raw_7f120f9d, "podcasts_subscribed", R.string.raw_7f120ae6), Triple(R.string.raw_7f120562, "live_subscribed", R.string.raw_7f12107c))) {
            f.press("notification", s(item))
            await { ann.optInt(key) == 1 && toast() == s(toast) }
        }
        // Once all three are on, the menu lists their "off" titles in this order; picking the
        // third turns live off.
        val on = listOf(R.string.raw_7f120fff, R.string.raw_7f120ffe, R.string.raw_7f120561).map(::s)
        f.press("notification")
        assertEquals(on, titles())
        f.press("notification", on[2])
        await { !f.profile.liveSubscribed && ann.optInt("live_subscribed") == 0 }
        // a banned page offers only what is subscribed, a deleted one only the wall
        for ((key, value, expect) in listOf(Triple("ban_info", JSONObject(), on.take(2)), Triple("deactivated", "deleted", on.take(1)))) {
            // Each reload replaces the profile object, so the wait checks identity, not a field.
            val old = f.profile
            ann.put(key, value)
            f.getPresenter().reload()
            await { f.profile !== old }
            f.press("notification")
            assertEquals(expect, titles())
        }
    }

    @Test
    fun actionsMenu() {
        val f = open(2)
        // Captured once; each nextStartedActivity call takes the next queued intent.
        val a = shadowOf(f.requireActivity())
        f.menu("Copy link")
        assertEquals("https://vk.com/ann", clip())
        assertEquals(s(R.string.raw_7f1205e1), toast())
        f.menu("Share")
        // Share starts a chooser whose EXTRA_INTENT carries the profile link as text.
        assertEquals("https://vk.com/ann", a.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // With checkActivities(true), intents that resolve to no activity fail, so "Open in
        // browser" shows an error toast; with false, the view intent starts.
        shadowOf(getApplication()).checkActivities(true)
        f.menu("Open in browser")
        assertEquals(s(R.string.raw_7f120379), toast())
        shadowOf(getApplication()).checkActivities(false)
        f.menu("Open in browser")
        assertEquals("https://vk.com/ann", a.nextStartedActivity.dataString)
        f.menu("Add to bookmarks")
        await { f.profile.isFavorite && ann.optInt("is_favorite") == 1 }
        // A removal event for page 3 leaves Ann's bookmark in place.
        NewsfeedController.eventBus().post(FaveController.EVENT_PAGE_REMOVED, FavePage(3)) // another page's bookmark
        assertTrue(f.profile.isFavorite)
        f.menu("Remove from bookmarks")
        await { !f.profile.isFavorite && ann.optInt("is_favorite") == 0 }
        f.menu("Report")
        assertTrue(Navigator.fragmentOf(a.nextStartedActivity) is ReportFragment)
    }

    @Test
    fun ownMenu() {
        // The toggle is committed before the page opens, so the own menu includes Memories.
        getApplication().getSharedPreferences("toggles", 0).edit().putBoolean(Features.Type.FEATURE_MEMORIES_ENABLED.key, true).commit()
        val f = open(1)
        // Each own-page menu title is paired with a check on the intent it starts; the title also
        // serves as the assertion message.
        for ((title, check) in listOf<Pair<String, (Intent) -> Boolean>>(
            "Story archive" to { Navigator.fragmentOf(it) is StoryArchiveFragment },
            "Memories" to { it.dataString == "https://vk.com/memories" },
            "Expert card" to { it.dataString == WebAppScreenNames.getUrl(WebAppScreenNames.AppIds.APP_ID_EXPERT_CARD) },
            "Statistics" to { Navigator.fragmentOf(it) is StatsFragment })) {
            f.menu(title)
            assertTrue(title, check(shadowOf(f.requireActivity()).nextStartedActivity))
        }
    }

    @Test
    fun callsAndMessage() {
        // A voip-enabled account plus can_post gives a call action offering audio and video;
        // picking video records a video call to uid 2.
        VKAccountManager.save(VKAccount(1, "Test User", "token-1", isVoipEnabled = true))
        ann.put("can_post", 1)
        val f = open(2)
        assertTrue(f.getToolbar()!!.menu.performIdentifierAction(R.id.action_voip_call, 0))
        assertEquals(listOf("Audio call", "Video call"), titles())
        pick("Video call")
        assertTrue(VoipViewModel.lastCall!!.let { it.video && it.user.uid == 2 })
        f.press("message")
        assertEquals(2, (Navigator.fragmentOf(shadowOf(f.requireActivity()).nextStartedActivity) as ChatFragment).requireArguments().getInt("peer_id"))
    }

    @Test
    fun titleDomain() {
        // With Milkshake on, a long press on the title starts an action mode whose copy item
        // copies the domain.
        MilkshakeHelper.setEnabled(true)
        val f = open(2)
        val title = f.requireView().findViewById<TextView>(R.id.toolbar_title)
        title.performLongClick()
        // actionMode is private, so it is read by reflection.
        val mode = ProfileFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(f) as ActionMode
        mode.menu.performIdentifierAction(R.id.menu_item_copy, 0)
        assertEquals("ann", clip())
        assertEquals("Copied", toast())
        // A tap opens SettingsDomainFragment for a result; the returned new_domain appears in the
        // toolbar's centre text.
        title.performClick()
        val a = shadowOf(f.requireActivity())
        val request = a.nextStartedActivityForResult
        assertTrue(Navigator.fragmentOf(request.intent) is SettingsDomainFragment)
        a.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("new_domain", "ann2"))
        assertEquals("ann2", f.requireView().findViewById<TextView>(R.id.header_center_text_simple).text.toString())
    }

    @Test
    fun apiErrors() {
        ann.put("can_add_with_message", 0)
        val f = open(2)
        // Codes 14, 17 and 24 end with a dismissed progress dialog and no alert; 15 shows a fixed
        // string, and 100 shows the server's message "Bad".
        for ((code, message) in listOf(14 to null, 17 to null, 24 to null, 15 to s(R.string.raw_7f1209f6), 100 to "Bad")) {
            // Reset so that the latest dialog always comes from this round.
            ShadowDialog.reset()
            server.register("friends.add") { throw ApiError(code, "Bad") }
            f.press("add")
            // Waits until either an alert has appeared or the progress dialog has closed.
            await { dialog().let { it is AlertDialog || it is ProgressDialog && !it.isShowing } }
            if (message == null) assertTrue(dialog() is ProgressDialog)
            else assertEquals(message, dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
    }
}
