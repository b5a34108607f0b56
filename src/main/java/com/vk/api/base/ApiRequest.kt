/*
 * Sends form-encoded API calls and delivers results on the calling thread, as an Rx Observable, or
 * through a callback with an optional progress dialog. Subclasses set fields with param() in their
 * init blocks and implement parse(). Every route goes through executeOrThrow(), which posts the
 * fields with token and version, reports the outcome to VigoApi, and then throws or parses.
 */
package com.vk.api.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.preference.Preference
import com.vk.vigo.VigoApi
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One API call: a POST of form fields to /method/<name> at the host of the "apiHost" preference,
 * with the account's token. The answer is {"response": ...} or {"error": {...}}.
 */
abstract class ApiRequest<T>(val method: String) {
    /**
     * Insertion-ordered, so the body lists fields in the order param() first saw them; setting a
     * name again replaces the value but keeps its place.
     */
    private val params = LinkedHashMap<String, String>()

    fun param(name: String, value: Any?): ApiRequest<T> {
        // A null value adds nothing and keeps any earlier value for that name; any other value is
        // sent as its toString(), e.g. true as "true".
        if (value != null) params[name] = value.toString()
        return this
    }

    /** Builds the result from the whole answer object, whose "response" holds the data. */
    protected abstract fun parse(r: JSONObject): T

    /** Last chance to add fields before the request goes out. */
    open fun prepare() {}

    @Throws(Exception::class)
    fun executeOrThrow(): T {
        val start = SystemClock.elapsedRealtime()
        val root = try {
            // post() throws IOException on a non-200 status, and JSONObject throws on a body that
            // isn't JSON; both are counted as failed and rethrown unchanged.
            JSONObject(post())
        } catch (e: Exception) { // no answer, or one that isn't JSON
            VigoApi.countFailedApi(API_ID, method)
            throw e
        }
        val error = root.optJSONObject("error")
        if (error != null) {
            // A missing error_code gives -1, the same code used for failures with no answer, so
            // ApiUtils.getErrorText shows the network message for it.
            val code = error.optInt("error_code", -1)
            VigoApi.reportErrorApi(API_ID, HttpURLConnection.HTTP_OK, code, method)
            // hasLocalizedMessage records whether error_text was present; the message is
            // error_text, else error_msg, else an empty string.
            throw VKApiExecutionException(code, method, error.has("error_text"),
                error.optString("error_text", error.optString("error_msg")))
        }
        // The elapsed time covers the post and the JSON reading but not parse(), which runs after
        // the success is reported.
        VigoApi.reportSuccessApi(API_ID, HttpURLConnection.HTTP_OK, 0, SystemClock.elapsedRealtime() - start, method)
        return parse(root)
    }

    /** Runs on the calling thread; null when the request failed or was refused. */
    fun executeSync(): T? = try {
        executeOrThrow()
    } catch (e: Exception) {
        null
    }

    /**
     * Nothing runs until subscription; the call then runs on the given scheduler (IO by default),
     * and its result or error arrives on the main thread.
     */
    @JvmOverloads
    fun toObservable(scheduler: Scheduler = Schedulers.io()): Observable<T> =
        Observable.fromCallable { executeOrThrow() }
            .subscribeOn(scheduler)
            .observeOn(AndroidSchedulers.mainThread())

    fun withCallback(callback: ApiCallback<in T>): ApiCallbackDisposable<T> = ApiCallbackDisposable(this, callback)

    fun execute(callback: ApiCallback<in T>): ApiCallbackDisposable<T> = withCallback(callback).also { it.execute() }

    private fun post(): String {
        val host = Preference.getSharedPreferences().getString("apiHost", DEFAULT_HOST)!!
        // A host that has a scheme is used as it is; a bare host gets https.
        val base = if (host.contains("://")) host else "https://$host"
        // A copy, so access_token and v are never stored in params and always override same-named
        // fields set by a subclass.
        val fields = LinkedHashMap(params)
        fields["access_token"] = VKAccountManager.getCurrent().accessToken
        fields["v"] = ApiConfig.VERSION
        val body = fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val conn = URL("$base/method/$method").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.outputStream.use { it.write(body.toByteArray()) }
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        const val DEFAULT_HOST = "api.vk.com"
        private const val API_ID: Byte = 1
    }
}

interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onError(error: VKApiExecutionException)
}

/** A request bound to its callback; it starts on execute() and answers on the main thread. */
class ApiCallbackDisposable<T>(private val request: ApiRequest<T>, private val callback: ApiCallback<in T>) : Disposable {
    private var disposable: Disposable? = null
    private var progress: ProgressDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private var showProgress: Runnable? = null

    fun bindProgress(context: Context) = bindProgressDelayed(context, 0)

    /**
     * The dialog shows only after delayMs, and not when the context is a finishing Activity; bind
     * before the request ends, because hideProgress runs once when the request terminates.
     */
    fun bindProgressDelayed(context: Context, delayMs: Int) {
        val dialog = ProgressDialog(context)
        progress = dialog
        showProgress = Runnable { if (context !is Activity || !context.isFinishing) dialog.show() }.also {
            handler.postDelayed(it, delayMs.toLong())
        }
    }

    fun execute() {
        // doFinally hides the progress after success, error or disposal; a failure that is not an
        // API error reaches onError wrapped with code -1 and its toString() as message.
        disposable = request.toObservable().doFinally { hideProgress() }.subscribe({ callback.onSuccess(it) }, {
            callback.onError(it as? VKApiExecutionException ?: VKApiExecutionException(-1, request.method, false, it.toString()))
        })
    }

    private fun hideProgress() {
        showProgress?.let { handler.removeCallbacks(it) }
        progress?.dismiss()
    }

    override fun dispose() {
        hideProgress()
        disposable?.dispose()
    }

    override fun isDisposed(): Boolean = disposable?.isDisposed ?: false
}

object ApiConfig {
    const val VERSION = "5.103"
    @JvmField
    var appId = 1
}

object ApiUtils {
    /** The text to show a person for a failed request. */
    @JvmStatic
    fun getErrorText(context: Context, error: Throwable): String =
        if (error is VKApiExecutionException && error.code != -1) error.message.orEmpty()
        else context.getString(R.string.api_error_network)
}
