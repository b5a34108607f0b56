/*
 * Adapter over a DiffListDataSet of info rows. Binding in init lets the data set drive this
 * adapter. Each row supplies its own view type and builds its own holder.
 */
package com.vk.profile.adapter

import android.view.ViewGroup
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.ui.Provider
import com.vk.lists.DiffListDataSet
import com.vk.lists.SimpleAdapter

/** Shows the info items and follows their data set. */
class InfoItemsAdapter(private val items: DiffListDataSet<BaseInfoItem>) : SimpleAdapter<BaseInfoItem, RecyclerHolder<BaseInfoItem>>(), Provider {
    init {
        items.bind(this)
    }

    override fun getItemCount() = items.size()

    override fun getItemViewType(position: Int) = items.getItemAt(position).getViewType()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        items.getItems().first { it.getViewType() == viewType }.createViewHolder(parent) as RecyclerHolder<BaseInfoItem>

    override fun onBindViewHolder(holder: RecyclerHolder<BaseInfoItem>, position: Int) = holder.bind(items.getItemAt(position))

    /**
     * Every position has decoration type 0.
     */
    override fun getDecorationType(position: Int) = 0
}
