package com.vk.profile.adapter

import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder

/** A row of the profile's info list. */
abstract class BaseInfoItem {
    /** Decoration: bit 2 opens a block (space above), bit 4 closes it (space below). */
    var blockType = 0
    var separatorVisible = false

    abstract fun getViewType(): Int

    abstract fun createViewHolder(parent: ViewGroup): RecyclerHolder<out BaseInfoItem>

    /** The id of the row's view, if it has a fixed one. */
    open fun getViewId(): Int = 0
}
