package com.vk.profile.ui

import android.view.View
import com.vk.lists.RecyclerPaginatedView

/** Tells the list where content starts under the toolbar: the refresh spinner shows below it. */
class ProfileContentBoundsController(private val list: RecyclerPaginatedView?) {
    private var top = -1

    fun setTopBound(px: Int) {
        if (px == top) return
        top = px
        list?.setRefreshOffset(px)
    }
}

/** A tap on the toolbar scrolls the profile back to its top. */
class ToolbarClickListener(private val fragment: BaseProfileFragment<*, *>) : View.OnClickListener {
    override fun onClick(v: View) = fragment.onScrollIdle(v)
}
