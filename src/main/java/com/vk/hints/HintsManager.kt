/*
 * Shows a one-time tooltip popup below a screen rectangle and records in SharedPreferences that it
 * was shown; shouldShow reads the same flag. A caller checks shouldShow, builds a HintRequest,
 * optionally sets a click listener and calls show. show writes the flag right after the popup
 * appears.
 */
package com.vk.hints

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen

/** One-time tooltips; the ids already shown are kept in the "hints" preferences. */
class HintsManager {

    /** A tooltip for [hintId] below [anchor] (screen coordinates); showing it marks the hint shown. */
    class HintRequest(private val hintId: String, private val anchor: Rect) {
        private var clickListener: View.OnClickListener? = null

        fun setOnClickListener(listener: View.OnClickListener?) {
            clickListener = listener
        }

        fun show(activity: Activity?) {
            val root = activity?.window?.decorView ?: return
            // When the activity is finishing or its decor view is not attached, it returns without
            // showing or marking the hint, so shouldShow stays true.
            if (activity.isFinishing || !ViewCompat.isAttachedToWindow(root)) return
            val pad = Screen.dp(8)
            val view = TextView(activity).apply {
                setText(R.string.core_hint)
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.DKGRAY)
                setPadding(pad, pad, pad, pad)
            }
            val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            // A tap dismisses the popup before the caller's listener runs.
            view.setOnClickListener {
                popup.dismiss()
                clickListener?.onClick(it)
            }
            // The anchor's left and bottom become the popup's top-left point, so the popup appears
            // just below the rectangle.
            popup.showAtLocation(root, Gravity.NO_GRAVITY, anchor.left, anchor.bottom)
            markShown(hintId)
        }
    }

    companion object {
        private fun prefs() = AppContextHolder.context.getSharedPreferences("hints", Context.MODE_PRIVATE)

        /** True until the hint has been marked shown. */
        @JvmStatic
        fun shouldShow(hintId: String): Boolean = !prefs().getBoolean(hintId, false)

        @JvmStatic
        fun markShown(hintId: String) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so shouldShow returns false immediately.
            prefs().edit().putBoolean(hintId, true).apply()
        }
    }
}
