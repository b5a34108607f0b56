/*
 * Turns a page's bridge calls into screen actions. dispatch looks up a command by the method's
 * ordinal in a SparseArray and runs it on the main thread, tied to the fragment's
 * CompositeDisposable. The init block registers four commands. Two are StartForResultCommands that
 * ignore repeat calls until onActivityResult arrives with their request code. If that callback
 * never reaches them, they stay blocked.
 */
package com.vk.webapp.commands

import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import com.vk.cameraui.CameraActivity
import com.vk.log.L
import com.vk.cameraui.CameraUI
import com.vk.cameraui.builder.CameraParams
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.vk.webapp.data.statusnavbar.StatusNavBarConfig
import com.vk.webapp.fragments.AuthFragment
import com.vk.webapp.internal.data.JsApiMethodType
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.json.JSONObject

/** A page call the screen carries out. */
open class VkUiCommand(private val run: (JSONObject) -> Unit) {
    open fun execute(params: JSONObject) = run(params)

    /**
     * StartForResultCommand overrides this to clear its pending flag.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}

/** Starts a screen for [requestCode]; a second call waits until the result of the first is in. */
class StartForResultCommand(private val requestCode: Int, start: (JSONObject) -> Unit) : VkUiCommand(start) {
    private var pending = false

    override fun execute(params: JSONObject) {
        // A repeat call while pending is dropped, and the page gets no answer for it.
        if (pending) return
        pending = true
        super.execute(params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the command's own code clears the flag; the result code is not checked, so a
        // cancelled screen clears it too.
        if (requestCode == this.requestCode) pending = false
    }
}

/** The commands of a web screen by JsApiMethodType ordinal; they run on the main thread while its view lives. */
class VkUiCommandsController(
    private val fragment: VkUiFragment,
    private val disposables: CompositeDisposable,
    private val bridge: UiFragmentAndroidBridge
) {
    val commands = SparseArray<VkUiCommand>()

    init {
        // INIT sends no answer event through the bridge itself.
        add(JsApiMethodType.INIT, VkUiCommand {
            fragment.onContentLoaded()
            fragment.sendConfig()
        })
        add(JsApiMethodType.SET_VIEW_SETTINGS, VkUiCommand {
            // Colours that are missing or cannot be parsed arrive as null, which keeps the
            // defaults.
            bridge.delegate.statusNavBarController.setConfig(StatusNavBarConfig.parse(it))
            // sendResult attaches the request id of the page's last SET_VIEW_SETTINGS call.
            bridge.sendResult(JsApiMethodType.SET_VIEW_SETTINGS, "VKWebAppSetViewSettingsResult", JSONObject().put("result", true))
        })
        // Code 10 must match the code passed to startForResult below, or the command stays pending
        // forever.
        add(JsApiMethodType.GET_AUTH_TOKEN, StartForResultCommand(10) {
            val host = fragment.getAuthHost()
            // client_id comes from the page's app_id, falling back to the screen's appId when
            // missing. A missing scope is sent as an empty string.
            val url = Uri.Builder().scheme("https").authority(host).path("authorize")
                .appendQueryParameter("client_id", it.optInt("app_id", fragment.appId).toString())
                .appendQueryParameter("scope", it.optString("scope"))
                .appendQueryParameter("redirect_uri", "https://$host/blank.html")
                .appendQueryParameter("response_type", "token")
                .build().toString()
            VkUiFragment.VkUiFragmentBuilder(url, AuthFragment::class.java).startForResult(fragment, 10)
        })
        // Code 13 must match the startActivityForResult call, or later story box calls are
        // dropped.
        add(JsApiMethodType.SHOW_STORY_BOX, StartForResultCommand(13) {
            val params = CameraParams("vk_apps", "story_box").apply { modes = CameraUI.getStoryModes() }
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(Intent(fragment.requireContext(), CameraActivity::class.java)
                .putExtra(CameraActivity.EXTRA_PARAMS, params), 13)
        })
    }

    /**
     * Keyed by ordinal; adding the same method twice replaces the earlier command.
     */
    private fun add(method: JsApiMethodType, command: VkUiCommand) = commands.put(method.ordinal, command)

    /** Runs the command of [method] on the main thread; dropped if the view goes first. */
    fun dispatch(method: JsApiMethodType, params: JSONObject) {
        // subscribeOn moves the run to the main thread even when the page calls on its own thread.
        // A method with no command does nothing. Errors are only logged. Disposing the composite
        // drops calls that have not run yet.
        disposables += Completable.fromAction { commands[method.ordinal]?.execute(params) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { L.error("vk_ui", method, it) })
    }
}
