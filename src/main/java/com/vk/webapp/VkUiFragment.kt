/*
 * Hosts a web app inside a WebView in a fragment and connects the page to native code through a
 * JavaScript bridge. Arguments written by VkUiFragmentBuilder are read into a delegate in
 * onCreate. The WebView is configured when the content view is created. onViewCreated then
 * installs the status and navigation bar controller and the commands controller, and starts
 * loading. Results from activities started for auth, file picking, sharing and the story box come
 * back through onActivityResult by request code and are forwarded to the bridge or to pending
 * WebView file callbacks. Story box events from the Rx bus reach the page only if their app id and
 * request id match.
 */
package com.vk.webapp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import common.core.utils.build.BuildInfo
import com.vk.core.files.FileUtils

import com.vk.api.base.ApiConfig
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.common.links.LinkProcessor
import com.vk.core.extensions.applyTint
import com.vk.core.extensions.isNotNullOrEmpty
import com.vk.core.fragments.FragmentImpl
import com.vk.core.preference.Preference
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.OsUtil
import com.vk.core.util.Provider
import com.vk.core.util.getValue
import com.vk.core.util.provider
import com.vk.core.util.Screen
import com.vk.extensions.gone
import com.vk.extensions.invisible
import com.vk.extensions.visible
import com.vk.extensions.toolbar.applyDefaults
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.Navigator
import com.vk.navigation.fragments.FragmentWhiteStatusBar
import com.vk.navigation.fragments.FragmentWithCustomNavigationBar
import com.vk.permission.PermissionHelper
import com.vk.stories.StoriesController
import com.vk.webapp.bridges.AndroidBridge
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.vk.webapp.commands.VkUiCommandsController
import com.vk.webapp.delegates.VkUiFragmentDelegate
import com.vk.webapp.delegates.impl.VkUiFragmentDelegateImpl
import com.vk.webapp.helpers.VkAppsErrors
import com.vk.webapp.helpers.WebClients
import com.vk.webapp.helpers.FullscreenWebChromeClient
import com.vk.webapp.internal.data.JsApiMethodType
import com.vk.webapp.ui.statusnavbar.StatusNavBarController
import com.vk.webapp.ui.statusnavbar.StatusNavBarControllerApi26
import com.vk.webapp.data.statusnavbar.StatusNavBarConfig
import com.dalsaza.lite.R
import com.dalsaza.lite.VKActivity
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.ui.ToolbarHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.io.File
import java.io.IOException

import me.grishka.appkit.fragments.LoaderFragment

import org.json.JSONObject

import ru.dalsaza.lite.proxy.api.ApiProxy

open class VkUiFragment : LoaderFragment(), FragmentWhiteStatusBar, FragmentWithCustomNavigationBar {
    companion object {
        /**
         * Used as the log tag for page console messages forwarded by VkWebChromeClient.
         */
        private val logTag = VkUiFragment::class.java.simpleName
        private val appCacheDir = File(Environment.getExternalStorageDirectory(), ".vkontakte/cache/html")

        @JvmStatic
        fun getSpaUri(): String = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("spaUri", "https://vk.com/spa")!!

        /**
         * Host of the VK UI static content, passed through the proxy link replacer.
         */
        fun getHostUri(): String = ApiProxy.linkReplacer(PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("vkUiHostUri", "static.vk.com"))!!

        private fun splitAcceptTypes(acceptTypeString: String): Array<String> =
            if (acceptTypeString.isNotNullOrEmpty()) acceptTypeString.split(",").toTypedArray() else arrayOf("*/*")

        /**
         * Builds an envelope of the form {"type": type, "data": data}.
         */
        fun wrapMessage(type: String, data: JSONObject): JSONObject = JSONObject().put("type", type).put("data", data)
    }

    open class VkUiFragmentBuilder @JvmOverloads constructor(url: String, fragment: Class<out FragmentImpl> = VkUiFragment::class.java) : Navigator(fragment) {

        init {
            args.putString("key_url", url)
        }

        /**
         * Returns the same builder so calls can be chained.
         */
        fun setApplicationId(applicationId: Int): VkUiFragmentBuilder {
            args.putInt("key_application_id", applicationId)
            return this
        }

        /**
         * Sets the "no_bottom_navigation" flag, which the fragment reads through its delegate.
         */
        fun hideBottomNavigation(): VkUiFragmentBuilder {
            args.putBoolean("no_bottom_navigation", true)
            return this
        }
    }

    /**
     * Stays 0 until a nav bar config sets it; applyNavBarConfig also maps a missing toolbar color
     * to 0.
     */
    private var toolbarColor: Int = 0

    private var statusBarColor: Int = VKThemeHelper.defaultStatusBarColor
    private var lightStatusBar: Boolean = VKThemeHelper.isLightTheme && MilkshakeHelper.isEnabled()
    /**
     * Builds the delegate lazily through createDelegate. The delegate property reads it via
     * provideDelegate, so a subclass can substitute its own provider.
     */
    private val delegateProvider: Provider<VkUiFragmentDelegate> = provider { this.createDelegate() }
    protected open val delegate: VkUiFragmentDelegate by provideDelegate()
    /**
     * Created on first access from createAndroidBridge. onViewCreated casts it to
     * UiFragmentAndroidBridge, so an override must return that type or the cast throws.
     */
    open val bridge: AndroidBridge by lazy { createAndroidBridge() }
    /**
     * Receives a lambda instead of the bridge itself, so building the controller does not force
     * the lazy bridge.
     */
    protected open val sharingController = SharingController { bridge }
    /**
     * Captured when the fragment is constructed and sent to the page as start_time in sendConfig.
     */
    protected open val startTime = System.currentTimeMillis()
    /**
     * When true, onPause also pauses the WebView; when false, the WebView keeps running while the
     * fragment is paused.
     */
    protected var keepWebViewRunning = true
    /**
     * Passed to the commands controller and cleared in onDestroyView. Clearing keeps it reusable
     * for a recreated view, unlike busDisposables, which is disposed in onDestroy.
     */
    val webDisposables = CompositeDisposable()
    private val busDisposables = CompositeDisposable()
    protected open val chromeClient: VkWebChromeClient = VkWebChromeClient()
    protected val webClients: WebClients = object : WebClients() {
        @SuppressLint("RestrictedApi")
        override fun getMode() = 0

        // onPageLoaded completes the loader state only when loadContent has set pendingLoad.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            onPageLoaded()
        }

        // Errors after the first successful load are ignored, so a failing sub-resource does not
        // replace a working page.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (!loaded) showError()
        }

        // An empty URL returns false so the WebView handles it itself; any other URL is handed to
        // shouldOpenExternally.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            super.shouldOverrideUrlLoading(view, url)
            return if (TextUtils.isEmpty(url)) {
                false
            } else {
                shouldOpenExternally(url!!)
            }
        }
    }

    var webView: WebView? = null
    var webContainer: FrameLayout? = null
    var url: String? = null
    /**
     * Answers the file chooser started from onShowFileChooser. fileCallback serves the
     * openFileChooser overloads instead. A new request answers a still-pending callback with null
     * before replacing it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Set by loadContent when the WebView already shows the target URL; onPageLoaded consumes it
     * once.
     */
    private var pendingLoad: Boolean = false
    /**
     * Becomes true after the first sendConfig, so that every later onResume sends the config
     * again.
     */
    private var configSent: Boolean = false
    private var uriCallback: ValueCallback<Uri>? = null
    private var uriArrayCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Output file of the camera intent, used when the chooser result comes back without a data
     * intent.
     */
    private var cameraUri: Uri? = null
    private var captureUri: Uri? = null

    protected open var textZoomEnabled = false

    private fun hideToolbar() {
        toolbar?.gone()
    }

    /**
     * Drops events that belong to another app, or whose request id no longer matches the bridge's
     * current request for that method.
     */
    private fun handleRxEvent(event: VkUiRxEvent) {
        if (delegate.appId != event.appId || event.requestId != bridge.getRequestId(event.method)) return
        when (event) {
            is StoryBoxLoadFinishEvent -> handleStoryBoxLoadFinish(event)
            is StoryBoxFailedEvent -> handleStoryBoxFailed(event)
        }
    }

    /**
     * An empty request id means no page request is waiting, so nothing is sent.
     */
    private fun handleStoryBoxLoadFinish(event: StoryBoxLoadFinishEvent) {
        if (event.requestId.isEmpty()) return
        bridge.sendEvent(event.method, "VKWebAppShowStoryBoxLoadFinish", JSONObject().put("story_id", event.storyId)
                .put("story_owner_id", event.storyOwnerId))
    }

    private fun handleStoryBoxFailed(event: StoryBoxFailedEvent) {
        if (event.requestId.isEmpty()) return
        bridge.sendEvent(event.method, "VKWebAppShowStoryBoxFailed",
                VkAppsErrors.Client.UNKNOWN_ERROR.toJson(reason = event.reason))
    }

    /**
     * A successful result with data sends the token. Any other case sends the "error" extra, or
     * "unknown_error" when the intent, its extras or the key is missing. For example, a cancel
     * with null data reports "unknown_error".
     */
    private fun handleAuthResult(resultCode: Int, data: Intent?) {
        when {
            resultCode == Activity.RESULT_OK && data != null -> bridge.sendEvent(JsApiMethodType.GET_AUTH_TOKEN,
                    "VKWebAppAccessTokenReceived",
                    JSONObject().put("access_token", data.getStringExtra("access_token")))
            else -> {
                val errorDescription: String = data?.extras?.getString("error", "unknown_error") ?: "unknown_error"
                bridge.sendEvent(JsApiMethodType.GET_AUTH_TOKEN,
                        "VKWebAppAccessTokenFailed",
                        JSONObject().put("error_description", errorDescription))
            }
        }
    }

    /**
     * A camera capture returns no data intent, so null data on success falls back to cameraUri.
     * Both callbacks are cleared afterwards so the next chooser request starts fresh.
     */
    private fun handleFileChooserResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val resultUri = if (data == null) cameraUri else data.data
            filePathCallback?.onReceiveValue(if (resultUri == null) null else arrayOf(resultUri))
            fileCallback?.onReceiveValue(resultUri)
        } else {
            filePathCallback?.onReceiveValue(null)
            fileCallback?.onReceiveValue(null)
        }
        filePathCallback = null
        fileCallback = null
    }

    /**
     * RESULT_CANCELED is reported as a user denial and RESULT_OK as a successful result. Any other
     * code is reported as an unknown error.
     */
    private fun handleStoryBoxResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_CANCELED -> bridge.sendEvent(JsApiMethodType.SHOW_STORY_BOX,
                    "VKWebAppShowStoryBoxFailed",
                    VkAppsErrors.Client.USER_DENIED.toJson())
            Activity.RESULT_OK -> bridge.sendResult(JsApiMethodType.SHOW_STORY_BOX,
                    "VKWebAppShowStoryBoxResult",
                    JSONObject().put("result", true))
            else -> bridge.sendEvent(JsApiMethodType.SHOW_STORY_BOX,
                    "VKWebAppShowStoryBoxFailed",
                    VkAppsErrors.Client.UNKNOWN_ERROR.toJson())
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        // The container lets the chrome client show fullscreen custom views. The bridge is
        // attached to the WebView before it is exposed to page scripts as the global
        // "AndroidBridge".
        chromeClient.setCustomViewContainer(webContainer)
        webView?.setWebViewClient(webClients)
        webView?.setWebChromeClient(chromeClient)
        bridge.attachWebView(webView)
        webView?.addJavascriptInterface(bridge, "AndroidBridge")
        webView?.setOverScrollMode(View.OVER_SCROLL_NEVER)

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView?.settings?.run {
            setDomStorageEnabled(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setAllowFileAccess(true)
            setJavaScriptEnabled(true)
            if (textZoomEnabled) {
                setTextZoom(100)
                setDefaultFontSize(16)
            }
        }

        // A color of 0 makes the WebView background transparent, so the layout behind it shows
        // through until the page paints.
        webView?.setBackgroundColor(0)
    }

    /**
     * Returns the first of cameraUri and captureUri whose file exists and is non-empty, or null if
     * neither qualifies.
     */
    private fun findCapturedUri(): Uri? = when {
        cameraUri != null && File(cameraUri!!.path).length() > 0 -> cameraUri
        captureUri != null && File(captureUri!!.path).length() > 0 -> captureUri
        else -> null
    }

    override fun isLightStatusBar(): Boolean = lightStatusBar

    /**
     * Static content hosts stay inside the WebView (false). Every other URL goes to LinkProcessor
     * and returns true, so the WebView does not load it; if there is no activity, the link is not
     * opened anywhere.
     */
    protected open fun shouldOpenExternally(url: String): Boolean {
        val host = Uri.parse(url).host
        if (isStaticHost(host, ApiProxy.linkReplacer("static.vk.com"))
                || isStaticHost(host, "static.vkontakte.com")) {
            return false
        }
        activity?.let { LinkProcessor.process(it, url) }
        return true
    }

    private fun isStaticHost(host: String?, expected: String?): Boolean {
        if (host == null || expected.isNullOrEmpty()) return false
        val expectedHost = expected.substringAfter("://").substringBefore('/').substringBefore(':')
        return host.equals(expectedHost, ignoreCase = true)
    }

    open fun openFileChooserForDefault(mimeType: String) {
        // Request code 12 routes the result back to sharingController in onActivityResult.
        sharingController.start(ActivityLauncher.from(this), mimeType, 12)
    }

    /**
     * @return true when the hosting activity is not the root of its task
     */
    override fun isNotTaskRoot() = !activity!!.isTaskRoot

    override fun getToolbarColor(): Int = toolbarColor

    override fun setupToolbar() {
        ToolbarHelper.setup(this)
    }

    /**
     * showError sets isReloadRequired, so the next load reloads the current page instead of
     * loading url. The flag is cleared first so the reload happens only once. When the WebView
     * already shows the same URL, pendingLoad lets onPageLoaded finish the loader state.
     */
    protected override fun loadContent() {
        val forceUpdate = delegate.isReloadRequired
        delegate.isReloadRequired = false
        when {
            forceUpdate -> webView?.reload()
            else -> {
                if (isSameUrl()) pendingLoad = true
                webView?.loadUrl(url)
            }
        }
    }

    val appId: Int get() = delegate.appId

    open fun createAndroidBridge(): AndroidBridge = UiFragmentAndroidBridge(delegate)

    /**
     * Insets are adjusted by the status and nav bar controller only when the delegate enables it;
     * otherwise they pass through unchanged.
     */
    override fun applyInsets(rect: Rect): Rect = if (delegate.isStatusNavBarEnabled) delegate.statusNavBarController.applyInsets(rect) else rect

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout._web, parent, false) as FrameLayout
        webContainer = layout.findViewById<FrameLayout>(R.id.web_container)
        // If constructing the WebView throws, the exception is logged, an empty view is returned,
        // and showError is posted about 200 ms later.
        try {
            webView = WebView(activity)
        } catch (e: Exception) {
            VkTracker.logException(e)
            ViewUtils.postDelayed(Runnable {
                showError()
            }, 200)
            // the error is shown shortly after; return an empty view
            return View(activity)
        }
        webView?.setId(R.id.from_account)
        setupWebView()
        // Index 0 places the WebView beneath the other children of the layout.
        layout.addView(webView, 0)
        return layout
    }

    protected open fun provideDelegate(): Provider<VkUiFragmentDelegate> = delegateProvider

    open fun createDelegate(): VkUiFragmentDelegate = VkUiFragmentDelegateImpl(this)

    open fun getAuthHost(): String = AuthBridge.authHost

    override fun onNavigationRestore(bundle: Bundle?) {
        (activity as? NavigationDelegateProvider)?.getNavigationDelegate()?.restoreState(bundle)
    }

    protected open fun updateToolbar() {
        toolbar?.visible()
    }

    protected fun applyNavBarConfig(config: StatusNavBarConfig) {
        // The flag is true for any style other than "light"; for example, "dark" or a missing
        // style yields true. Missing colors fall back to 0 and to the theme's default status bar
        // color.
        setLightStatusBar(config.statusBarStyle != "light")
        setToolbarColor(config.toolbarColor ?: 0)
        setStatusBarColor(config.statusBarColor ?: VKThemeHelper.defaultStatusBarColor)
    }

    /**
     * Compares the loaded page with [url], ignoring the fragment part.
     */
    protected fun isSameUrl(): Boolean =
        webView?.url?.substringBefore('#') == url?.substringBefore('#')

    override fun onPause() {
        if (keepWebViewRunning) webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        delegate.statusNavBarController.onResume()
        // Only resends after the first explicit send, so the page receives the current theme
        // values again.
        if (configSent) sendConfig()
    }

    override fun onRefresh() {
    }

    /**
     * Steps back through WebView history first. With no history it returns false, and if stories
     * are active it also finishes with RESULT_OK.
     */
    override fun onBackPressed() = when {
        webView?.canGoBack() == true -> {
            webView?.goBack(); true
        }
        else -> false.also { if (StoriesController.isActive) finishWithResult() }
    }

    /**
     * Close current window and send result to parent window
     */
    protected fun finishWithResult() {
        finish(Activity.RESULT_OK, Intent())
    }

    open fun onPageLoaded() {
        if (pendingLoad) {
            pendingLoad = false
            onContentLoaded()
        }
    }

    override fun onContentLoaded() {
        super.onContentLoaded()
        // Shows the toolbar once the content has loaded; showError hides it again.
        updateToolbar()
    }

    /** Hook for subclasses, called once the commands controller is set up. */
    protected open fun onBridgeReady() {
    }

    override fun setStatusBarColor(value: Int) {
        statusBarColor = value
    }

    override fun getStatusBarColor(): Int = statusBarColor

    open fun setToolbarColor(color: Int) {
        toolbarColor = color
    }

    open fun setLightStatusBar(light: Boolean) {
        lightStatusBar = light
    }

    open fun showError() {
        hideToolbar()
        toolbar?.applyDefaults()
        toolbar.setBackgroundColor(VKThemeHelper.resolveColor(2130969120))
        val errorText = getString(R.string.err_text)
        onError(VKApiExecutionException(0, "stub_method", true, errorText))
        // Makes the next loadContent reload the page; onViewCreated also skips its automatic load
        // while this flag is set.
        delegate.isReloadRequired = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setFitsSystemWindows(true)
        contentView.findViewById<View>(R.id.shadow).invisible()
        // Must be assigned before applyInsets and onResume, which both read it. Newer APIs get
        // StatusNavBarControllerApi26.
        delegate.statusNavBarController = if (OsUtil.isNewApi()) StatusNavBarControllerApi26(this) else StatusNavBarController(this)
        delegate.statusNavBarController.setConfigListener(object : StatusNavBarController.ConfigListener {
            override fun onConfigChanged(config: StatusNavBarConfig) = applyNavBarConfig(config)
        })

        toolbar.overflowIcon?.run {
            val wrapped = DrawableCompat.wrap(mutate())
            // Tints the overflow icon on a mutated copy, so the shared drawable used elsewhere is
            // not changed.
            wrapped.applyTint(ContextCompat.getColor(activity!!, R.color.header_icon_normal))
        }
        updateToolbar()
        // Created before onBridgeReady, so subclass hooks can rely on it; it is released again in
        // onDestroyView.
        delegate.commandsController = VkUiCommandsController(this, webDisposables, bridge as UiFragmentAndroidBridge)
        onBridgeReady()
        // Loads automatically only on a fresh view. After an error the flag blocks this and leaves
        // the reload to loadContent.
        if (!loaded && !delegate.isReloadRequired) {
            loadData()
        }
        isPhoneLayout = !Screen.isTablet(view.context)
        (activity as? VKActivity)?.setWindowInsetsHandlingEnabled(false)
    }

    /**
     * Sends the theme scheme, appearance, app id and start time to the page. Non-release builds
     * also send api_host, but only when the stored host differs from api.vk.com after proxy
     * replacement.
     */
    fun sendConfig() {
        val config = JSONObject().apply {
            put("scheme", VKThemeHelper.currentTheme.scheme)
            put("app", "vkclient")
            put("app_id", ApiConfig.appId)
            put("appearance", if (VKThemeHelper.currentTheme.isLight) "light" else "dark")
            put("start_time", startTime)
            if (!BuildInfo.isRelease()) {
                val host = ApiProxy.linkReplacer(Preference.getSharedPreferences().getString("apiHost", "api.vk.com"))
                if (host != "api.vk.com") {
                    put("api_host", host)
                }
            }
        }
        bridge.postEvent("VKWebAppUpdateConfig", config)
        configSent = true
    }

    override fun onDestroyView() {
        // The WebView is detached from its parent before it is destroyed, and the reference is
        // nulled so later lifecycle calls skip it.
        sharingController.release()
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.destroy()
        webView = null
        webDisposables.clear()
        // With no controller, onActivityResult skips forwarding results to commands.
        delegate.commandsController = null
        (activity as? VKActivity)?.setWindowInsetsHandlingEnabled(true)
        super.onDestroyView()
    }

    // region Activity callbacks
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate has to read the arguments before url is copied from it.
        delegate.readArguments(arguments)
        url = delegate.url

        // listen for global events
        busDisposables += vkUiRxBus.events().subscribe(this::handleRxEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed only here, tying bus events to the whole fragment lifetime rather than to its
        // view.
        busDisposables.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every registered command sees each result before the request-code switch below handles
        // it.
        delegate.commandsController?.commands?.let { commands ->
            for (i in 0 until commands.size()) {
                commands.valueAt(i).onActivityResult(requestCode, resultCode, data)
            }
        }
        when (requestCode) {
            10 -> handleAuthResult(resultCode, data)
            11 -> handleFileChooserResult(resultCode, data)
            12 -> sharingController.onActivityResult(resultCode, data, null)
            13 -> handleStoryBoxResult(resultCode, data)
        }
        if (requestCode == 9999) {
            val uri: Uri? = if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getDataString() != null) {
                    Uri.parse(data.getDataString())
                } else {
                    findCapturedUri()
                }
            } else {
                null
            }
            if (uri != null) {
                uriArrayCallback?.onReceiveValue(arrayOf(uri))
                uriCallback?.onReceiveValue(uri)
            } else {
                uriArrayCallback?.onReceiveValue(null)
                uriCallback?.onReceiveValue(null)
            }
            uriArrayCallback = null
            uriCallback = null
            cameraUri = null
            captureUri = null
        }
    }

    /**
     * An inner class, so it reads and writes the fragment's pending file callbacks and cameraUri
     * directly.
     */
    open inner class VkWebChromeClient : FullscreenWebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Forwards page console output to the debug log together with its line number and
            // source id.
            consoleMessage?.let { L.debug(logTag, it.message(), it.lineNumber(), it.sourceId()) }
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            // Any failure while setting up the chooser is logged, and the method still returns
            // true.
            try {
                this@VkUiFragment.filePathCallback?.onReceiveValue(null)
                this@VkUiFragment.filePathCallback = filePathCallback
                val acceptTypes = if ((fileChooserParams?.acceptTypes?.size ?: 0) > 0) {
                    splitAcceptTypes(fileChooserParams!!.acceptTypes[0])
                } else {
                    arrayOf<String>("*/*")
                }
                // Capture is enabled by default when the chooser parameters are null.
                val enableCapture = fileChooserParams?.isCaptureEnabled ?: true
                launchFileChooser(acceptTypes, enableCapture)
            } catch (e: Throwable) {
                L.error(e)
            }
            return true
        }

        /**
         * The camera intent is offered as an extra chooser entry only if an app can handle it. If
         * the image file cannot be created, capture is still offered but without an output URI.
         * The camera or storage permission set and its messages depend on enableCapture.
         */
        private fun launchFileChooser(acceptTypes: Array<String>, enableCapture: Boolean) {
            var capture: Intent? = null
            when {
                enableCapture -> {
                    capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (capture.resolveActivity(activity!!.packageManager) != null) {
                        try {
                            val file = FileUtils.createImageFile()
                            cameraUri = FileUtils.uriFromFile(file)
                            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                        } catch (e: IOException) {
                            L.error(e)
                        }
                    }
                }
            }
            val getContent = Intent(Intent.ACTION_GET_CONTENT)
            getContent.addCategory(Intent.CATEGORY_OPENABLE)
            getContent.setType("*/*")
            getContent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, getContent)
            if (capture != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Intent>(capture))
            }

            PermissionHelper.requestPermissions(
                    activity, if (enableCapture) PermissionHelper.cameraPermissions else PermissionHelper.storagePermissions,
                    if (enableCapture) R.string.vkapp_need_open_camera else R.string.vkapp_need_open_dialog,
                    if (enableCapture) R.string.vkapp_go_to_settings_camera else R.string.vkapp_need_open_dialog,
                    {
                        // Request code 11 routes the chooser result to handleFileChooserResult.
                        startActivityForResult(chooserIntent, 11)
                    },
                    {
                        // When the permission is refused, the pending path callback is answered
                        // with null so the page is not left waiting.
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback = null
                    }
            )
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            fileCallback?.onReceiveValue(null)
            fileCallback = uploadMsg
            launchFileChooser(arrayOf<String>(), true)
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            fileCallback?.onReceiveValue(null)
            fileCallback = uploadMsg
            launchFileChooser(splitAcceptTypes(acceptType), true)
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            fileCallback?.onReceiveValue(null)
            fileCallback = uploadMsg
            // Capture is enabled only when the capture value is exactly "camera".
            launchFileChooser(splitAcceptTypes(acceptType), "camera" == capture)
        }
    }
    //endregion
}
