/*
 * A base fragment showing wall entries in a paginated list under a toolbar. The presenter, made
 * lazily through createPresenter, drives the list: pull to refresh calls reload, reaching the end
 * calls loadNext, and the presenter fills the ListDataSet the posts adapter reads. EntriesAdapter
 * puts an optional posting row before the entries, and ListDecorator adds spacing and centring
 * padding. View fields are set in onCreateView and cleared in onDestroyView, so their getters
 * return null outside that span.
 */
package com.vk.newsfeed

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.google.android.material.appbar.AppBarLayout
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.Provider
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.Screen
import com.vk.lists.ListDataSet
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.music.player.LocalPlayerModel
import com.vk.music.player.PlayerModel
import com.vk.newsfeed.contracts.ProfileContract
import com.vk.newsfeed.holders.posting.presenter.PostingItemPresenter
import me.grishka.appkit.utils.MergeRecyclerAdapter
import kotlin.math.max

/** One wall post. */
class NewsEntry(val id: Int, val fromId: Int, val text: String)

/**
 * A screen of wall entries under a toolbar, with a presenter made on first use (so it exists
 * during subclass field initialisation), pull to refresh and paging.
 */
abstract class EntriesListFragment<P : ProfileContract.Presenter> : FragmentImpl(), Themable {
    /**
     * Null until the first getPresenter call; onDestroyView leaves it alone, so one presenter
     * serves every view this fragment creates.
     */
    private var presenter: P? = null
    private val entries = ListDataSet<NewsEntry>()
    /**
     * Built at construction over the same entries that getListContainer returns, so the presenter
     * and the adapter share one list.
     */
    private val entriesAdapter = EntriesAdapter(entries)
    private val decorator = ListDecorator()
    private var paginatedView: RecyclerPaginatedView? = null
    private var toolbar: Toolbar? = null
    /**
     * Set from outside this class; showPostingItem reads it, and while it is null the posting row
     * stays hidden or is removed.
     */
    internal var postingPresenter: PostingItemPresenter? = null

    /**
     * The first call creates and caches; later calls return the same instance. It works before
     * onCreateView and during subclass field initialisation.
     */
    fun getPresenter(): P = presenter ?: createPresenter().also { presenter = it }

    protected abstract fun createPresenter(): P

    /** The wall entries the presenter fills. */
    fun getListContainer(): ListDataSet<NewsEntry> = entries

    fun getEntriesAdapter(): EntriesAdapter = entriesAdapter

    fun getPaginatedView(): RecyclerPaginatedView? = paginatedView

    fun getRecyclerView(): RecyclerView? = paginatedView?.getRecyclerView()

    fun getToolbarView(): Toolbar? = toolbar

    fun getListDecorator(): ListDecorator = decorator

    /** Rows shown before the entries. */
    open fun getItemsOffset(): Int = 0

    /**
     * An override may return another adapter; ListDecorator then spaces rows only if that adapter
     * is a Provider, while getEntriesAdapter still returns entriesAdapter.
     */
    open fun createAdapter(): SimpleAdapter<*, RecyclerView.ViewHolder> = entriesAdapter

    /**
     * Returns an empty string when there are no arguments or no "referrer" key.
     */
    fun getRef(): String = arguments?.getString("referrer") ?: ""

    fun getPlayerModel(): PlayerModel = LocalPlayerModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.entries_list_fragment, container, false)
        toolbar = root.findViewById(R.id.toolbar)
        val list = root.findViewById<RecyclerPaginatedView>(R.id.list)
        paginatedView = list
        // Called on each view creation, so an override returning a new adapter gives each
        // recreated list a fresh one.
        list.getRecyclerView().adapter = createAdapter()
        list.getRecyclerView().addItemDecoration(decorator)
        // Both listeners go through getPresenter, so they work even if nothing has created the
        // presenter yet.
        list.setOnRefreshListener { getPresenter().reload() }
        list.onLoadMore = { getPresenter().loadNext() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setNavigationOnClickListener { onNavigationClick() }
        toolbar?.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        updateMenu()
        // Each view creation, including a return from the back stack, reloads the wall from the
        // start.
        getPresenter().reload()
    }

    override fun onDestroyView() {
        // Dropping these lets the old views be freed while the fragment lives on; the getters
        // return null until the next onCreateView.
        paginatedView = null
        toolbar = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The screen name is the runtime subclass's simple name; onTrackScreen can add to the
        // event before it is sent.
        UiTrackingScreen(javaClass.simpleName).also { onTrackScreen(it) }.send()
    }

    open fun onTrackScreen(screen: UiTrackingScreen) {}

    open fun onNavigationClick() {
        activity?.onBackPressed()
    }

    /**
     * Runs onExit on each back press and always returns false, reporting the press as not handled.
     */
    override fun onBackPressed(): Boolean {
        onExit()
        return false
    }

    /** The screen is about to close. */
    protected open fun onExit() {}

    /** Rebuilds the toolbar menu through onCreateOptionsMenu. */
    fun updateMenu() {
        // Returns silently before the view exists or while detached; clearing first keeps items
        // from piling up across calls.
        val tb = toolbar ?: return
        val activity = activity ?: return
        tb.menu.clear()
        onCreateOptionsMenu(tb.menu, activity.menuInflater)
    }

    fun setToolbarScrollEnabled(enabled: Boolean) {
        val lp = toolbar?.layoutParams as? AppBarLayout.LayoutParams ?: return
        // Enabled, the toolbar scrolls off with the list and comes back on any upward scroll;
        // disabled pins it. With non-AppBarLayout params nothing changes.
        lp.scrollFlags = if (enabled) AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS else 0
    }

    /** Shows the new-post row above the entries. */
    open fun showPostingItem() {
        // A null presenter or view removes the posting row through PostingAdapter's setter.
        entriesAdapter.setPostingView(postingPresenter?.getPostingView())
    }

    /** Shows the empty-wall text (a profile screen keeps it among its info items). */
    open fun showEmptyTextItem() {
        (this as? ProfileContract<*>)?.addEmptyTextItemIfMissing()
    }

    override fun onThemeChanged() {
        view?.let { VKThemeHelper.applyTheme(it) }
    }

    /** Card spacing above the first entry, and side padding that keeps the list at most 640dp wide. */
    inner class ListDecorator : RecyclerView.ItemDecoration() {
        fun update(animate: Boolean) {
            val rv = getRecyclerView() ?: return
            // Example: 2000px wide at density 2 gives (2000 − 1280) / 2 = 360px each side; a
            // screen narrower than 640dp gives a negative value, clamped to 0.
            val side = max(0, (Screen.getWidth(rv.context) - Screen.dp(640)) / 2)
            rv.clipToPadding = false
            rv.setPadding(side, rv.paddingTop, side, rv.paddingBottom)
            // Makes getItemOffsets run again for the rows on screen.
            rv.invalidateItemDecorations()
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Rows before getItemsOffset get no spacing; EntriesAdapter always reports type 2, so
            // only another Provider adapter returning 1 gets the 8dp top.
            if (position >= getItemsOffset() && (parent.adapter as? Provider)?.getDecorationType(position) == 1) outRect.top = Screen.dp(8)
        }
    }
}

/** The new-post row (when shown) and then the entries. */
class EntriesAdapter(entries: ListDataSet<NewsEntry>) : MergeRecyclerAdapter(), Provider {
    /**
     * Added first, so the posting row's 0 or 1 positions come before the entries in the merged
     * list.
     */
    private val posting = PostingAdapter()

    init {
        addAdapter(posting)
        addAdapter(PostsAdapter(entries))
    }

    fun setPostingView(view: View?) {
        posting.view = view
    }

    override fun getDecorationType(position: Int): Int = 2

    private class PostingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var view: View? = null
            set(value) {
                // Notifications follow the count change: null to a view inserts row 0, a view to
                // null removes it, a view to another view changes it, and null to null sends
                // nothing.
                val had = field != null
                field = value
                when {
                    had && value == null -> notifyItemRemoved(0)
                    !had && value != null -> notifyItemInserted(0)
                    value != null -> notifyItemChanged(0)
                }
            }

        override fun getItemCount() = if (view != null) 1 else 0
        /**
         * Resource ids keep the two merged adapters' view types apart.
         */
        override fun getItemViewType(position: Int) = R.id.posting_item
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(FrameLayout(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val box = holder.itemView as FrameLayout
            val v = view ?: return
            box.removeAllViews()
            (v.parent as? ViewGroup)?.removeView(v)
            box.addView(v)
        }
    }

    private class PostsAdapter(private val entries: ListDataSet<NewsEntry>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            entries.bind(this)
        }

        override fun getItemCount() = entries.size()
        override fun getItemViewType(position: Int) = R.id.news_entry
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.news_entry, parent, false)) {}

        /**
         * The news_entry layout's root must be a TextView, or the cast throws.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = entries.getItemAt(position).text
        }
    }
}
