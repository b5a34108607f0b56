/*
 * Shows a page's full-screen custom view in a FrameLayout given by the caller, making the
 * container visible while the view is in it and hiding it afterwards. It holds one view at a time,
 * together with the callback that must be told when that view goes away.
 */
package com.vk.webapp.helpers

import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/** Shows a page's full-screen views (such as a video) in the container it is given, over the page. */
open class FullscreenWebChromeClient : WebChromeClient() {
    private var container: FrameLayout? = null
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    fun setCustomViewContainer(container: FrameLayout?) {
        this.container = container
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val container = container
        // With no container or no view there is nowhere to show it, so the page is told at once
        // that the view is hidden.
        if (container == null || view == null) return callback?.onCustomViewHidden() ?: Unit
        // Any view already shown is removed first, and its callback is told.
        onHideCustomView()
        customView = view
        customViewCallback = callback
        container.addView(view)
        container.visibility = View.VISIBLE
    }

    override fun onHideCustomView() {
        // Does nothing when no view is shown, so each shown view's callback fires once.
        val view = customView ?: return
        container?.removeView(view)
        container?.visibility = View.GONE
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }
}
