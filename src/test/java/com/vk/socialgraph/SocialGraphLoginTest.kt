/*
 * Drives the social graph login step for each service type and checks where the flow goes and
 * which analytics events it reports. A test calls open to launch MainActivity with an intent from
 * SocialGraphFragment.Builder, clicks buttons on the current child step, and feeds activity
 * results back through answer. The EventSender installed in setUp records each event as an
 * action:screen string, and expectStats waits for these, compares them exactly and clears them. A
 * successful login leaves a SocialGraphFriendsFragment as the only child step, and nextArgs reads
 * the token data from its arguments.
 */
package com.vk.socialgraph

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.TestApi
import com.facebook.AccessToken
import com.vk.socialgraph.SocialGraphUtils.ServiceType
import com.vk.socialgraph.init.SocialGraphLoginFragment
import com.vk.socialgraph.list.SocialGraphFriendsFragment
import com.vk.stat.Stat
import com.vk.stat.sender.EventSender
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SocialGraphLoginTest {
    /**
     * The list is thread-safe because events are added while the test thread polls it in
     * expectStats; only expectStats clears it.
     */
    private val stats = CopyOnWriteArrayList<String>()
    private lateinit var activity: Activity
    private lateinit var flow: SocialGraphFragment

    @Before
    fun setUp() {
        Stat.setEventSender(object : EventSender {
            override fun sendEvent(event: String): Boolean {
                // Only the first object of the event array is read, so an event with action
                // success on screen import_facebook is stored as success:import_facebook.
                val p = JSONArray(event).getJSONObject(0).getJSONObject("params")
                return stats.add(p.getString("action") + ":" + p.getString("screen"))
            }
        })
    }

    /**
     * Builds a fresh activity on every call, so one test can run several attempts in a row; toasts
     * are reset so later checks see only this attempt's toast.
     */
    private fun open(type: ServiceType) {
        val intent = SocialGraphFragment.Builder(type).intent(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        flow = (activity as MainActivity).supportFragmentManager.fragments.single() as SocialGraphFragment
        ShadowToast.reset()
    }

    /**
     * The flow shows one page at a time as its only child fragment; single() fails the test if
     * there are none or several.
     */
    private fun step() = flow.childFragmentManager.fragments.single()

    private fun click(id: Int) = step().requireView().findViewById<android.view.View>(id).performClick()

    private fun answer(resultCode: Int, data: Intent? = null) {
        // Consumes the next queued launch-for-result, so a login launch must have happened since
        // the previous answer; the same intent is sent back so the request code matches.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    private fun expectStats(vararg expected: String) {
        // Waits only until enough events exist and then compares exactly, so an extra or reordered
        // event fails; clearing lets the next check count from zero.
        TestApi.await { stats.size >= expected.size }
        assertEquals(expected.toList(), stats.toList())
        stats.clear()
    }

    /**
     * The cast also checks that the flow has moved from the login step to the friends list.
     */
    private fun nextArgs() = (step() as SocialGraphFriendsFragment).requireArguments()

    @Test
    fun screenShowsEachServiceTexts() {
        for (type in ServiceType.values()) {
            open(type)
            val view = step().requireView()
            assertEquals(activity.getText(type.title), view.findViewById<TextView>(R.id.title).text)
            assertEquals(activity.getText(type.subtitle), view.findViewById<TextView>(R.id.subtitle).text)
            assertEquals(activity.getText(type.button), view.findViewById<TextView>(R.id.login_via_text).text)
            assertEquals(type.icon, shadowOf(view.findViewById<ImageView>(R.id.big_icon).drawable).createdFromResId)
            // A type without its own button icon falls back to the contacts drawable.
            assertEquals(type.buttonIcon ?: R.drawable.social_graph_contacts,
                shadowOf(view.findViewById<ImageView>(R.id.login_via_icon).drawable).createdFromResId)
        }
    }

    @Test
    fun skipHandsOnSkipArguments() {
        open(ServiceType.TWITTER)
        // Skip moves on to the friends page with KEY_SKIPPED set and reports skip for the Twitter
        // screen.
        click(R.id.skip)
        assertTrue(nextArgs().getBoolean(SocialGraphUtils.KEY_SKIPPED))
        expectStats("skip:import_twitter")
    }

    @Test
    fun contactsFollowThePermission() {
        open(ServiceType.CONTACTS)
        // With READ_CONTACTS already granted, the click goes straight to the friends page tagged
        // with the contacts type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        click(R.id.login_via_button)
        assertEquals(ServiceType.CONTACTS, nextArgs().getSerializable(SocialGraphUtils.KEY_SERVICE_TYPE))
        expectStats("success:import_contacts")

        open(ServiceType.CONTACTS)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS)
        click(R.id.login_via_button)
        // Idling lets the permission request be issued before it is read back; the denial then
        // keeps the login step and reports fail.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(step() is SocialGraphLoginFragment)
        expectStats("fail:import_contacts")
    }

    @Test
    fun facebookLogin() {
        open(ServiceType.FACEBOOK)
        click(R.id.login_via_button)
        // The access_token extra of an OK result is forwarded to the friends page under the token
        // key.
        answer(Activity.RESULT_OK, Intent().putExtra("access_token", "fb-token"))
        assertEquals("fb-token", nextArgs().getString("token"))
        expectStats("success:import_facebook")

        open(ServiceType.FACEBOOK)
        click(R.id.login_via_button)
        // A plain cancel without error extras reports fail but shows no toast.
        answer(Activity.RESULT_CANCELED)
        expectStats("fail:import_facebook")
        assertNull(ShadowToast.getLatestToast())

        // An authorization error with a token present logs out and retries once.
        open(ServiceType.FACEBOOK)
        click(R.id.login_via_button)
        val authError = Intent().putExtra("error", "expired").putExtra("error_type", "authorization")
        // The token is set before each answer so its clearing can be seen; the first error clears
        // it and starts a new login, which the second answer consumes.
        AccessToken.setCurrentAccessToken(AccessToken("old", null))
        answer(Activity.RESULT_CANCELED, authError)
        assertNull(AccessToken.getCurrentAccessToken())
        AccessToken.setCurrentAccessToken(AccessToken("old", null))
        answer(Activity.RESULT_CANCELED, authError)
        // After the second error, no further login starts, the auth error toast appears and one
        // fail event covers the whole attempt.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        TestApi.await { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.social_graph_auth_error), ShadowToast.getTextOfLatestToast())
        expectStats("fail:import_facebook")
    }

    @Test
    fun twitterLogin() {
        open(ServiceType.TWITTER)
        click(R.id.login_via_button)
        answer(Activity.RESULT_OK, Intent().putExtra("token", "tw-token").putExtra("secret", "tw-secret"))
        assertEquals("tw-secret", nextArgs().getString("secret"))
        expectStats("success:import_twitter")

        open(ServiceType.TWITTER)
        click(R.id.login_via_button)
        answer(Activity.RESULT_CANCELED)
        expectStats("fail:import_twitter")
        assertNull(ShadowToast.getLatestToast())

        open(ServiceType.TWITTER)
        click(R.id.login_via_button)
        // An OK result carrying an error extra still counts as a failure and, unlike a cancel,
        // shows a toast.
        answer(Activity.RESULT_OK, Intent().putExtra("error", "suspended"))
        expectStats("fail:import_twitter")
        assertNotNull(ShadowToast.getLatestToast())
    }

    @Test
    fun okLogin() {
        open(ServiceType.ODNOKLASSNIKI)
        click(R.id.login_via_button)
        answer(Activity.RESULT_OK, Intent().putExtra("access_token", "ok-token"))
        assertEquals("ok-token", nextArgs().getString("token"))
        expectStats("success:import_ok")

        open(ServiceType.ODNOKLASSNIKI)
        click(R.id.login_via_button)
        answer(Activity.RESULT_CANCELED)
        // For Odnoklassniki a cancel reports nothing; the sleep and the always-true await give any
        // late event time to arrive before the list is checked empty.
        Thread.sleep(200)
        TestApi.await { true }
        assertEquals(emptyList<String>(), stats.toList())

        // The login step stays after the cancel, so the button is clicked again without reopening;
        // the toast joins the generic error string and the error text with a colon.
        click(R.id.login_via_button)
        answer(Activity.RESULT_OK, Intent().putExtra("error", "no rights"))
        expectStats("fail:import_ok")
        assertEquals(activity.getString(R.string.error) + ": no rights", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gmailLogin() {
        val account = Account("me@gmail.com", "com.google")
        val accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
        accounts.addAccount(account)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // The token below is stored under this scope, so the flow finds it only when it asks for
        // this same scope.
        val scope = "oauth2:https://www.google.com/m8/feeds"

        open(ServiceType.GMAIL)
        click(R.id.login_via_button)
        answer(Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type))
        // No token yet: the consent screen is asked for (code 103), and the fetch runs again after it.
        TestApi.await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The token is stored only between the consent launch and its answer, so only the repeated
        // fetch can find it.
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, scope, "g-token")
        answer(Activity.RESULT_OK)
        TestApi.await { step() is SocialGraphFriendsFragment }
        assertEquals("g-token", nextArgs().getString("token"))
        assertEquals(account.name, nextArgs().getString("account"))
        expectStats("success:import_gmail")

        // Before Android M the accounts are listed directly; with none, an error dialog shows.
        accounts.removeAllAccounts()
        // SDK_INT is overridden to 22 before open so the flow reads the lowered value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        open(ServiceType.GMAIL)
        click(R.id.login_via_button)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
