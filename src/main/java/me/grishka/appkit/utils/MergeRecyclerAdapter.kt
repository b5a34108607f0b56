package me.grishka.appkit.utils

import android.content.res.Resources
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.lists.SimpleAdapter
import kotlin.math.roundToInt

/**
 * Shows several adapters one after another. View types pass through unchanged, so the merged
 * adapters must not share them.
 */
open class MergeRecyclerAdapter : SimpleAdapter<Any, RecyclerView.ViewHolder>() {
    private val adapters = ArrayList<RecyclerView.Adapter<RecyclerView.ViewHolder>>()
    private val typeOwners = HashMap<Int, RecyclerView.Adapter<RecyclerView.ViewHolder>>()

    /** Appends an adapter. */
    @Suppress("UNCHECKED_CAST")
    fun addAdapter(adapter: RecyclerView.Adapter<*>) {
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapters += a
        a.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(getAdapterOffset(a) + start, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(getAdapterOffset(a) + start, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(getAdapterOffset(a) + start, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(getAdapterOffset(a) + start, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyDataSetChanged()
        })
        notifyDataSetChanged()
    }

    /** The number of items before the adapter's first one. */
    fun getAdapterOffset(adapter: RecyclerView.Adapter<*>): Int {
        var offset = 0
        for (a in adapters) {
            if (a === adapter) return offset
            offset += a.itemCount
        }
        return offset
    }

    /** The adapter that shows the global position, or null. */
    fun getAdapterForPosition(position: Int): RecyclerView.Adapter<*>? {
        var start = 0
        for (a in adapters) {
            if (position < start + a.itemCount) return if (position >= start) a else null
            start += a.itemCount
        }
        return null
    }

    /** The adapter at [index] in the merge list. */
    fun getAdapterAt(index: Int): RecyclerView.Adapter<*>? = adapters.getOrNull(index)

    /** The number of merged adapters. */
    fun getAdapterCount(): Int = adapters.size

    /** The position within the adapter that owns the global position. */
    fun getAdapterPosition(position: Int): Int = getAdapterForPosition(position)?.let { position - getAdapterOffset(it) } ?: -1

    override fun getItemCount(): Int = adapters.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int {
        val a = adapters.first { it === getAdapterForPosition(position) }
        return a.getItemViewType(getAdapterPosition(position)).also { typeOwners[it] = a }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = typeOwners.getValue(viewType).onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        adapters.first { it === getAdapterForPosition(position) }.onBindViewHolder(holder, getAdapterPosition(position))
    }
}

/** appkit's dp to px. */
object V {
    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
