/*
 * Tests VkUiFragment inside a MainActivity built by Robolectric. It covers the page the fragment
 * loads, the JavaScript bridge calls the page makes and the messages sent back, links kept or
 * handed off, and activity results for auth, the story box and the file chooser. It also covers
 * status bar settings and load errors. Helpers open the fragment from a Navigator, read the last
 * message from the shadow WebView's last evaluated script, and answer the last activity started
 * for a result, idling the main looper so posted work runs.
 */
package com.vk.webapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import androidx.core.view.WindowInsetsControllerCompat
import com.dalsaza.lite.MainActivity
import com.dalsaza.lite.R
import com.vk.api.base.ApiConfig
import com.vk.bridges.AuthBridge
import com.vk.cameraui.CameraActivity
import com.vk.core.preference.Preference
import com.vk.navigation.Navigator
import com.vk.permission.PermissionHelper
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.vk.webapp.fragments.AuthFragment
import com.vk.webapp.fragments.ProfileEditFragment
import com.vk.webapp.fragments.ReportFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VkUiFragmentTest {
    private val url = "https://static.vk.com/app7/index.html"
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: VkUiFragment
    private val activity get() = controller.get()
    private val web get() = shadowOf(fragment.webView)
    /**
     * The object registered under "AndroidBridge"; calling its methods stands in for the page
     * calling the bridge.
     */
    private val page get() = web.getJavascriptInterface("AndroidBridge") as AndroidBridge

    /**
     * Each call builds a new activity and replaces controller and fragment, so one test may open
     * several times.
     */
    private fun open(builder: Navigator = VkUiFragment.VkUiFragmentBuilder(url).setApplicationId(7)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, builder.intent(RuntimeEnvironment.getApplication())).setup()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as VkUiFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last message sent to the page: {"type", "data"}. */
    private fun message() = JSONObject(web.lastEvaluatedJavascript.substringAfter("postMessage(").substringBeforeLast(", '*')"))

    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the last activity started for a result, feeds it the given result, and idles so the
     * fragment's handling finishes before the test reads a message.
     */
    private fun answer(resultCode: Int, data: Intent?): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, resultCode, data)
        idle()
        return started
    }

    @Test
    fun opensPageAndSendsConfigWhenReady() {
        open()
        assertEquals(url, web.lastLoadedUrl)
        assertTrue(page is UiFragmentAndroidBridge)
        assertTrue(shown(R.id.loader_progress) && !shown(R.id.loader_content))

        // VKWebAppInit signals that the page is ready; after idling, the loader shows content and
        // the last message is the config.
        page.VKWebAppInit("{}")
        idle()
        assertTrue(shown(R.id.loader_content) && !shown(R.id.loader_progress))
        val config = message()
        assertEquals("VKWebAppUpdateConfig", config.getString("type"))
        with(config.getJSONObject("data")) {
            assertEquals("light", getString("scheme"))
            assertEquals(ApiConfig.appId, getInt("app_id"))
            assertEquals("light", getString("appearance"))
            assertTrue(getLong("start_time") > 0)
        }

        // An empty script overwrites the last evaluated one, so the config seen after pause and
        // resume must have been sent again on resume.
        fragment.webView!!.evaluateJavascript("", null)
        controller.pause().resume()
        assertEquals("VKWebAppUpdateConfig", message().getString("type"))
    }

    @Test
    fun openersBuildPageUrls() {
        // The builder's fields become query parameters in the order they are set: type, then
        // owner_id.
        open(ReportFragment.Builder().setType("user").setOwnerId(5))
        assertEquals("https://vk.com/spa/report?type=user&owner_id=5", web.lastLoadedUrl)

        open(Navigator(ProfileEditFragment::class.java, Bundle()))
        assertEquals("https://vk.com/spa/edit", web.lastLoadedUrl)
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun staticHostsStayAndOtherLinksGoToLinkProcessor() {
        // Maps static.vk.com to a proxy host. The proxy host then counts as a static host, while
        // the mapped host's own name no longer does, as the last check shows.
        Preference.getSharedPreferences().edit().putString("proxy_static.vk.com", "static.proxy.test").commit()
        open()
        val client = web.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "https://static.proxy.test/app7/next.html"))
        // The static host on vkontakte.com is kept too, even in upper case.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "https://STATIC.vkontakte.com/a"))
        // Links to other hosts are taken away from the WebView, and an activity is started with
        // that Uri as its data.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "https://example.org/page"))
        assertEquals(Uri.parse("https://example.org/page"), shadowOf(activity).nextStartedActivity.data)
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "https://static.vk.com/unproxied"))
    }

    @Test
    fun authAnswersTokenOrFailure() {
        open()
        // Asks for a token; the fragment starts AuthFragment for a result, with an auth URL built
        // from app id 7 and the requested scope.
        page.VKWebAppGetAuthToken("""{"request_id":"r1","scope":"friends"}""")
        idle()
        val started = answer(Activity.RESULT_OK, Intent().putExtra("access_token", "tok"))
        assertEquals(AuthFragment::class.java.name, started.getStringExtra(Navigator.KEY_CLASS))
        val authUrl = Uri.parse(started.getBundleExtra(Navigator.KEY_ARGS)!!.getString("key_url"))
        assertEquals(AuthBridge.authHost, authUrl.host)
        assertEquals("7", authUrl.getQueryParameter("client_id"))
        assertEquals("friends", authUrl.getQueryParameter("scope"))
        var msg = message()
        assertEquals("VKWebAppAccessTokenReceived", msg.getString("type"))
        assertEquals("tok", msg.getJSONObject("data").getString("access_token"))
        assertEquals("r1", msg.getJSONObject("data").getString("request_id"))

        page.VKWebAppGetAuthToken("""{"request_id":"r2"}""")
        idle()
        // The error extra of a cancelled result becomes error_description, and the fragment's own
        // error view stays hidden.
        answer(Activity.RESULT_CANCELED, Intent().putExtra("error", "denied"))
        msg = message()
        assertEquals("VKWebAppAccessTokenFailed", msg.getString("type"))
        assertEquals("denied", msg.getJSONObject("data").getString("error_description"))
        assertFalse(shown(R.id.loader_error))

        page.VKWebAppGetAuthToken("{}")
        idle()
        // With no result intent at all, the description falls back to unknown_error.
        answer(Activity.RESULT_CANCELED, null)
        assertEquals("unknown_error", message().getJSONObject("data").getString("error_description"))
    }

    @Test
    fun authPageEndsWithTokenOrError() {
        val host = AuthBridge.authHost
        // AuthFragment opened on the auth host: pages there load in place, and the blank.html
        // redirect carries the token or the error in its fragment part.
        open(VkUiFragment.VkUiFragmentBuilder("https://$host/authorize", AuthFragment::class.java))
        val client = web.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "https://$host/grant"))
        // Returns true to stop the load, and ends the activity as RESULT_OK with the access_token
        // taken from the fragment part.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "https://$host/blank.html#access_token=abc&expires_in=0"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("abc", shadowOf(activity).resultIntent.getStringExtra("access_token"))

        open(VkUiFragment.VkUiFragmentBuilder("https://$host/authorize", AuthFragment::class.java))
        // An error in the fragment part ends the activity with RESULT_CANCELED and the error
        // extra.
        web.webViewClient.shouldOverrideUrlLoading(fragment.webView, "https://$host/blank.html#error=access_denied")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("access_denied", shadowOf(activity).resultIntent.getStringExtra("error"))
    }

    @Test
    fun storyBoxAnswersResultOrError() {
        open()
        page.VKWebAppShowStoryBox("""{"request_id":"s1"}""")
        // A second request sent before the first is answered starts nothing more, as the null next
        // started activity shows.
        page.VKWebAppShowStoryBox("""{"request_id":"s1"}""")
        idle()
        val started = answer(Activity.RESULT_OK, null)
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        var msg = message()
        assertEquals("VKWebAppShowStoryBoxResult", msg.getString("type"))
        assertEquals("s1", msg.getJSONObject("data").getString("request_id"))

        // Load-finish events on the bus reach the page only when their request id matches the
        // pending one; "other" sends nothing, so the last message is still the result.
        vkUiRxBus.post(StoryBoxLoadFinishEvent(7, "other", 5, 1))
        assertEquals("VKWebAppShowStoryBoxResult", message().getString("type"))
        vkUiRxBus.post(StoryBoxLoadFinishEvent(7, "s1", 5, 1))
        msg = message()
        assertEquals("VKWebAppShowStoryBoxLoadFinish", msg.getString("type"))
        assertEquals(5, msg.getJSONObject("data").getInt("story_id"))

        page.VKWebAppShowStoryBox("{}")
        idle()
        answer(Activity.RESULT_CANCELED, null)
        msg = message()
        assertEquals("VKWebAppShowStoryBoxFailed", msg.getString("type"))
        assertEquals("user_denied", msg.getJSONObject("data").getString("error_reason"))
    }

    @Test
    fun fileChooserAnswersPickedCapturedOrNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted and an app is registered for image capture,
        // so the chooser can offer taking a photo.
        shadowOf(app).grantPermissions(*PermissionHelper.cameraPermissions, *PermissionHelper.storagePermissions)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        open()
        val answers = ArrayList<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val chrome = web.webChromeClient

        chrome.onShowFileChooser(fragment.webView, callback, null)
        // A second chooser opened while one is waiting is answered at once with null, and the
        // first keeps waiting.
        chrome.onShowFileChooser(fragment.webView, callback, null)
        assertEquals(listOf<Array<Uri>?>(null), answers)
        shadowOf(activity).nextStartedActivityForResult
        // An OK result with no data is taken as the captured photo: a single file Uri.
        answer(Activity.RESULT_OK, null)
        assertEquals("file", answers[1]!!.single().scheme)

        chrome.onShowFileChooser(fragment.webView, callback, null)
        val picked = Uri.parse("content://files/1")
        answer(Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, answers[2]!!.single())

        chrome.onShowFileChooser(fragment.webView, callback, null)
        answer(Activity.RESULT_CANCELED, null)
        assertNull(answers[3])
    }

    @Test
    fun pageBarConfigChangesStatusBar() {
        open()
        // The light status_bar_style gives isLightStatusBar false and dark gives true, with the
        // window's light status bar appearance following it; the #RRGGBB strings become the
        // toolbar and status bar colors.
        page.VKWebAppSetViewSettings("""{"status_bar_style":"light","toolbar_color":"#FF0000","status_bar_color":"#00FF00"}""")
        idle()
        val window = activity.window
        assertFalse(fragment.isLightStatusBar())
        assertEquals(Color.RED, fragment.getToolbarColor())
        assertEquals(Color.GREEN, window.statusBarColor)
        assertFalse(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars)
        assertEquals("VKWebAppSetViewSettingsResult", message().getString("type"))

        page.VKWebAppSetViewSettings("""{"status_bar_style":"dark"}""")
        idle()
        assertTrue(fragment.isLightStatusBar())
        assertTrue(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars)
    }

    @Test
    fun loadErrorShowsOnceAndRetryReloadsAndBackGoesBackInPage() {
        open()
        val client = web.webViewClient
        // Error -2 on the page URL before init: the error view shows and the toolbar is gone.
        client.onReceivedError(fragment.webView, -2, "offline", url)
        assertTrue(shown(R.id.loader_error))
        assertEquals(View.GONE, fragment.toolbar.visibility)
        // Retry reloads the WebView once and goes back to the progress view.
        activity.findViewById<View>(R.id.loader_retry).performClick()
        assertEquals(1, web.reloadInvocations)
        assertTrue(shown(R.id.loader_progress))

        page.VKWebAppInit("{}")
        idle()
        // After VKWebAppInit, the same error no longer replaces the content.
        client.onReceivedError(fragment.webView, -2, "offline", url)
        assertTrue(shown(R.id.loader_content) && !shown(R.id.loader_error))

        // Back follows the page's history while the WebView can go back, and finishes the activity
        // only when it cannot.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
