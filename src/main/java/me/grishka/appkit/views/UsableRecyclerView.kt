/*
 * A RecyclerView that, once told not to intercept horizontal scrolls, leaves moves that are more
 * sideways than vertical to its children and handles every other touch as usual.
 */
package me.grishka.appkit.views

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** A RecyclerView that can leave mostly horizontal moves to its children (e.g. horizontal lists). */
class UsableRecyclerView(context: Context) : RecyclerView(context) {
    private var intercept = true
    private var downX = 0f
    private var downY = 0f

    fun setInterceptHorizontalScrollTouches(intercept: Boolean) {
        this.intercept = intercept
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
        } else if (!intercept && e.action == MotionEvent.ACTION_MOVE && abs(e.x - downX) > abs(e.y - downY)) {
            return false
        }
        return super.onInterceptTouchEvent(e)
    }
}
