package com.vk.webapp.bridges

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.vk.webapp.VkUiFragment
import com.vk.webapp.internal.data.JsApiMethodType
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The page's "AndroidBridge" object. The page calls its methods with a JSON string (with its
 * "request_id"); the answers reach the page as window messages {"type": event, "data": ...}.
 */
abstract class AndroidBridge {
    private var webView: WebView? = null
    private val requestIds = ConcurrentHashMap<JsApiMethodType, String>()
    private val main = Handler(Looper.getMainLooper())

    fun attachWebView(webView: WebView?) {
        this.webView = webView
    }

    /** The request id of the page's last call of [method], or "". */
    fun getRequestId(method: JsApiMethodType): String = requestIds[method] ?: ""

    @JavascriptInterface
    fun VKWebAppInit(params: String?) = call(JsApiMethodType.INIT, params)

    @JavascriptInterface
    fun VKWebAppGetAuthToken(params: String?) = call(JsApiMethodType.GET_AUTH_TOKEN, params)

    @JavascriptInterface
    fun VKWebAppShowStoryBox(params: String?) = call(JsApiMethodType.SHOW_STORY_BOX, params)

    @JavascriptInterface
    fun VKWebAppSetViewSettings(params: String?) = call(JsApiMethodType.SET_VIEW_SETTINGS, params)

    private fun call(method: JsApiMethodType, params: String?) {
        val json = try {
            JSONObject(params ?: "{}")
        } catch (e: JSONException) {
            JSONObject()
        }
        requestIds[method] = json.optString("request_id")
        handle(method, json)
    }

    /** Runs the page's call; on the page's thread. */
    protected abstract fun handle(method: JsApiMethodType, params: JSONObject)

    /** Answers the page's call of [method] (with its request id). */
    fun sendEvent(method: JsApiMethodType, eventName: String, data: JSONObject) {
        val requestId = getRequestId(method)
        postEvent(eventName, if (requestId.isEmpty()) data else data.put("request_id", requestId))
    }

    fun sendResult(method: JsApiMethodType, eventName: String, data: JSONObject) = sendEvent(method, eventName, data)

    fun postEvent(eventName: String, data: JSONObject) {
        val script = "window.postMessage(${VkUiFragment.wrapMessage(eventName, data)}, '*')"
        if (Looper.myLooper() == Looper.getMainLooper()) webView?.evaluateJavascript(script, null)
        else main.post { webView?.evaluateJavascript(script, null) }
    }
}
