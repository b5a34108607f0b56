package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.FrameLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.BaseInfoItem

/** A row that shows a ready-made view; the view moves into whichever holder binds it. */
open class ViewInfoItem(private val view: android.view.View) : BaseInfoItem() {
    /** 2 marks the wall header row (a gap above it). */
    var mode = 0

    fun getItemView() = view

    override fun getViewId() = view.id

    override fun getViewType() = R.id.info_list_item_layout

    override fun createViewHolder(parent: ViewGroup): RecyclerHolder<ViewInfoItem> = object : RecyclerHolder<ViewInfoItem>(
        FrameLayout(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -2) }) {
        override fun onBind(item: ViewInfoItem) {
            val box = itemView as FrameLayout
            box.removeAllViews()
            (item.view.parent as? ViewGroup)?.removeView(item.view)
            box.addView(item.view)
        }
    }
}
