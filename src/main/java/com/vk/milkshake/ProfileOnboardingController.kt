/*
 * Shows the profile onboarding hint over the visible area of a view, a fixed delay after attach.
 * One runnable is posted on the current root and removed by detach, so it can only fire for the
 * view last attached; HintsManager decides whether the hint is still due.
 */
package com.vk.milkshake

import android.graphics.Rect
import android.view.View
import com.vk.core.util.toActivity
import com.vk.hints.HintsManager

/** Shows the profile's onboarding tip once, [delayMs] after the screen is attached. */
class ProfileOnboardingController(private val delayMs: Long) {
    private var root: View? = null
    private val show = Runnable {
        val view = root ?: return@Runnable
        if (HintsManager.shouldShow(HINT)) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            HintsManager.HintRequest(HINT, rect).show(view.context.toActivity())
        }
    }

    fun attach(root: View?) {
        // Clearing first removes a runnable pending on an earlier root, so repeated attach calls
        // leave at most one pending.
        detach()
        this.root = root
        root?.postDelayed(show, delayMs)
    }

    fun detach() {
        root?.removeCallbacks(show)
        root = null
    }

    companion object {
        const val HINT = "profile:onboarding"
    }
}
