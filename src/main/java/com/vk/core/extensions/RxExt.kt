package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import com.vk.core.util.ThreadUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(composite: CompositeDisposable): Disposable {
    composite.add(this)
    return this
}

/** Shows a progress dialog from subscription until the stream ends or is disposed; none without a context. */
fun <T> Observable<T>.withProgress(context: Context?): Observable<T> {
    if (context == null) return this
    return Observable.defer {
        @Suppress("DEPRECATION")
        val dialog = ProgressDialog(context).apply { setCancelable(false) }
        doOnSubscribe { dialog.show() }
            .doFinally { ThreadUtils.runOnMainThread(Runnable { dialog.dismiss() }) }
    }
}
