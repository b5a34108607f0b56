/*
 * Base for factories that turn a profile into info rows. The companion holds list helpers: one
 * attaches the decoration that spaces blocks and draws separators, and one reports whether the
 * list is scrolled away from its top.
 */
package com.vk.profile.adapter.base

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.ViewInfoItem

/** Builds the info rows of a profile. */
abstract class BaseItemsFactory {
    abstract fun createItems(profile: ExtendedUserProfile): List<BaseInfoItem>

    companion object {
        /** Spaces the blocks of the info rows (read anew on every pass) and draws their separators. */
        fun setupDecoration(list: RecyclerView, items: () -> List<BaseInfoItem>) {
            // Translucent black for the separator lines.
            val paint = Paint().apply { color = 0x1F000000 }
            list.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Positions without an item, such as -1 for a view being removed, get no
                    // offsets.
                    val item = items().getOrNull(parent.getChildAdapterPosition(view)) ?: return
                    // Checked by bit: blockType 6 has both bits, giving 8 dp above and below. A
                    // ViewInfoItem in mode 2 also gets the top space.
                    if (item.blockType and 2 != 0 || (item as? ViewInfoItem)?.mode == 2) outRect.top = Screen.dp(8)
                    if (item.blockType and 4 != 0) outRect.bottom = Screen.dp(8)
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    val current = items()
                    for (i in 0 until parent.childCount) {
                        val child = parent.getChildAt(i)
                        // Draws a 1 px line inside the child's bottom edge, across its width.
                        if (current.getOrNull(parent.getChildAdapterPosition(child))?.separatorVisible == true)
                            c.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
                    }
                }
            })
        }

        /** Tells [listener] whether the list is scrolled away from its top: now if [notifyNow], then on every scroll. */
        fun addScrollListener(list: RecyclerView, notifyNow: Boolean, listener: (Boolean) -> Unit) {
            // canScrollVertically(-1) is true once the list is scrolled down from its top.
            if (notifyNow) listener(list.canScrollVertically(-1))
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on every scroll event, so the listener may hear the same value many times.
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = listener(rv.canScrollVertically(-1))
            })
        }
    }
}
