/*
 * Robolectric tests of the profile screen against the API replacement, seeded with two profiles
 * and their walls. Each test opens the main activity, waits until the wall list has items and lays
 * out the window at 1080x1920. It then checks the header texts, counters, toolbar and wall posts
 * for the own profile in the old and new designs and for another user's profile. After each test
 * the server is stopped and the new design is switched off.
 */
package com.dalsaza.lite.fragments

import android.view.View
import android.widget.TextView
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.MenuCountersState
import com.dalsaza.lite.R
import com.dalsaza.lite.TestApi
import com.vk.core.preference.Preference
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.ui.BaseProfileFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    /**
     * Profile 1 is the one the own-profile tests show: its postponed 2 and suggested 1 feed the
     * counters checked below. Its wall holds one post by user 2 and one by user 1, so the
     * own-posts tab can be told apart from the full wall.
     */
    private val server = TestApi.start(JSONObject("""{"profiles": {
        "1": {"id": 1, "first_name": "Test", "last_name": "User", "domain": "testuser", "can_post": 1,
              "can_see_all_posts": 1, "has_photo": 1, "postponed": 2, "suggested": 1},
        "2": {"id": 2, "first_name": "Ann", "last_name": "Lee", "first_name_gen": "Ann's", "domain": "ann", "can_see_all_posts": 1}},
      "walls": {"1": [{"id": 3, "from_id": 2, "text": "From a friend"}, {"id": 2, "from_id": 1, "text": "Mine"}],
                "2": [{"id": 1, "from_id": 2, "text": "Hi"}]}}"""))

    @After
    fun stop() {
        server.stop()
        // The design switch is global, so it is turned off again to keep ownProfileNewDesign from
        // carrying over into later tests.
        MilkshakeHelper.setEnabled(false)
    }

    private fun open(uid: Int? = null): ProfileFragment {
        // With no uid the intent is null and the activity opens its default screen, which these
        // tests expect to be the own profile.
        val intent = uid?.let { BaseProfileFragment.ProfileFragmentBuilder(it).intent(org.robolectric.RuntimeEnvironment.getApplication()) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as ProfileFragment
        // Waits until the wall has loaded before the layout pass, so the header and list are
        // already filled when they are measured.
        TestApi.await { fragment.getListContainer().size() > 0 }
        activity.window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        return fragment
    }

    private fun ProfileFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Returns the first info item with the given view id, or null; the tabs row is found the same
     * way.
     */
    private fun ProfileFragment.counterItem(id: Int) = getInfoItems().filterIsInstance<ViewInfoItem>().firstOrNull { it.getViewId() == id }

    @Test
    fun ownProfileOldDesign() {
        val f = open()
        assertEquals("Test User", f.text(R.id.header_center_text_simple))
        assertEquals("Test User", f.getProfileHeader()!!.findViewById<TextView>(R.id.user_name).text)
        // The wall keeps the order of the seeded state: post 3 by the friend first, then post 2 by
        // the owner.
        assertEquals(listOf("From a friend", "Mine"), f.getListContainer().getItems().map { it.text })
        // Counter values are read from the item view's text field: 2 postponed and 1 suggested, as
        // seeded.
        assertEquals("2", f.counterItem(R.id.postponed_posts_item)!!.getItemView().findViewById<TextView>(R.id.raw_7f0a02e5).text)
        assertEquals("1", f.counterItem(R.id.suggested_posts_item)!!.getItemView().findViewById<TextView>(R.id.raw_7f0a02e5).text)
        // The postponed count is also stored in the default preferences.
        assertEquals(2, Preference.getSharedPreferences().getInt("postponed_count", 0))
        val toolbar = f.getToolbar()!!
        assertEquals(View.VISIBLE, toolbar.findViewById<View>(R.id.menu_action_outer).visibility)
        // In the old design the toolbar is fully transparent over the header; the new design
        // expects alpha 255 instead.
        assertEquals(0, toolbar.background.alpha) // the parallax toolbar is clear over the header

        // tabs switch the wall mode: own posts only
        val tabs = f.counterItem(R.id.raw_7f0a0aec)!!.getItemView()
        // The own-posts tab reloads the wall with only the owner's posts, so the list drops from
        // two items to one.
        tabs.findViewById<View>(R.id.my_posts_view).performClick()
        TestApi.await { f.getListContainer().size() == 1 }
        assertEquals("Mine", f.getListContainer().getItemAt(0).text)
        assertTrue(tabs.findViewById<View>(R.id.my_posts_view).isSelected)
    }

    @Test
    fun ownProfileNewDesign() {
        MilkshakeHelper.setEnabled(true)
        // Set before the screen opens, so the toolbar's counters item shows 5.
        MenuCountersState.totalCount = 5
        val f = open()
        // In the new design the header shows the domain rather than the full name.
        assertEquals("testuser", f.text(R.id.header_center_text))
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.btn_edit_profile).visibility)
        val counters = f.getToolbar()!!.menu.findItem(R.id.action_menu_counters)
        assertTrue(counters.isVisible)
        assertEquals("5", counters.actionView!!.findViewById<TextView>(R.id.counter).text)
        assertEquals(255, f.getToolbar()!!.background.alpha)
    }

    @Test
    fun otherUsersProfile() {
        val f = open(2)
        assertEquals("Ann Lee", f.text(R.id.header_center_text_simple))
        val tabs = f.counterItem(R.id.raw_7f0a0aec)!!.getItemView()
        // The tab label is built from the seeded first_name_gen.
        assertEquals("Posts of Ann's", tabs.findViewById<TextView>(R.id.btn_own_wall).text)
        // Another user's profile has no postponed-posts counter item.
        assertEquals(null, f.counterItem(R.id.postponed_posts_item))
        assertEquals(listOf("Hi"), f.getListContainer().getItems().map { it.text })
    }
}
