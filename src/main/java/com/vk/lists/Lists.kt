/*
 * Provides list data sets that pass each change on to bound RecyclerView adapters, and
 * pull-to-refresh list views. ListDataSet changes its list first and then sends the matching
 * notify call to every bound adapter. DiffListDataSet replaces the whole list and dispatches a
 * computed diff instead. RecyclerPaginatedView puts a linear RecyclerView inside
 * AbstractPaginatedView's SwipeRefreshLayout and calls onLoadMore on scroll while the last item is
 * visible.
 */
package com.vk.lists

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.grishka.appkit.views.UsableRecyclerView

/** A list of items that tells the adapters bound to it about each change. */
open class ListDataSet<T> {
    protected val list = ArrayList<T>()
    private val adapters = ArrayList<RecyclerView.Adapter<*>>()

    /**
     * Adapters are never unbound, and an adapter bound twice gets each notification twice.
     */
    fun bind(adapter: RecyclerView.Adapter<*>) {
        adapters += adapter
    }

    protected fun notify(action: (RecyclerView.Adapter<*>) -> Unit) = adapters.forEach(action)

    fun getItems(): List<T> = list

    fun size(): Int = list.size

    fun getItemAt(position: Int): T = list[position]

    fun indexOf(item: T): Int = list.indexOf(item)

    operator fun contains(item: T): Boolean = list.contains(item)

    fun appendItem(item: T) = insertItem(list.size, item)

    /**
     * The list changes before adapters are told, so they already see the new size.
     */
    fun insertItem(position: Int, item: T) {
        list.add(position, item)
        notify { it.notifyItemInserted(position) }
    }

    fun appendItems(items: List<T>) {
        val start = list.size
        list.addAll(items)
        notify { it.notifyItemRangeInserted(start, items.size) }
    }

    /**
     * Removes only the first equal item; an item not in the list is ignored without any
     * notification.
     */
    fun removeItem(item: T) {
        val i = list.indexOf(item)
        if (i < 0) return
        list.removeAt(i)
        notify { it.notifyItemRemoved(i) }
    }

    fun notifyItemChangedAt(position: Int) = notify { it.notifyItemChanged(position) }

    fun clear() {
        list.clear()
        notify { it.notifyDataSetChanged() }
    }
}

/** A data set whose replacement tells the adapters only what differs (items compared by identity). */
open class DiffListDataSet<T> : ListDataSet<T>() {
    fun setItems(items: List<T>) {
        val old = ArrayList(list)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            // Items match only when they are the same object, and matched items count as
            // unchanged. An equal copy therefore shows as a removal plus an insertion, while a
            // mutated object that stays in place is not redrawn.
            override fun areItemsTheSame(o: Int, n: Int) = old[o] === items[n]
            override fun areContentsTheSame(o: Int, n: Int) = true
        })
        list.clear()
        list.addAll(items)
        // Every adapter gets the same diff, sent after the list holds the new items.
        notify { diff.dispatchUpdatesTo(it) }
    }
}

abstract class SimpleAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>()

/** A list with pull to refresh. */
abstract class AbstractPaginatedView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    protected val swipe = SwipeRefreshLayout(context).also { addView(it) }

    fun showRefreshing() {
        swipe.isRefreshing = true
    }

    fun hideRefreshing() {
        swipe.isRefreshing = false
    }

    fun setSwipeRefreshEnabled(enabled: Boolean) {
        swipe.isEnabled = enabled
    }

    fun setOnRefreshListener(listener: () -> Unit) = swipe.setOnRefreshListener { listener() }

    /** The refresh spinner shows below [top] px. */
    fun setRefreshOffset(top: Int) = swipe.setProgressViewOffset(false, top, top + swipe.progressCircleDiameter * 2)
}

/** A paginated RecyclerView: [onLoadMore] runs when the last item comes into view. */
class RecyclerPaginatedView(context: Context, attrs: AttributeSet?) : AbstractPaginatedView(context, attrs) {
    private val list = UsableRecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        swipe.addView(it)
    }
    var onLoadMore: (() -> Unit)? = null

    init {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // The cast relies on the LinearLayoutManager set when the list is created.
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // This fires on every scroll event while the last item shows, so with 20 items
                // each scroll that leaves position 19 visible calls onLoadMore again. A value of
                // -1 means no item is visible, so an empty list never triggers it.
                if (last >= 0 && last >= (rv.adapter?.itemCount ?: 0) - 1) onLoadMore?.invoke()
            }
        })
    }

    fun getRecyclerView(): RecyclerView = list
}
