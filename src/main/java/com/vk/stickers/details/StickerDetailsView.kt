/*
 * A vertical layout shows a sticker pack as a four-column grid with a buy panel, and lets the user
 * long-press a sticker to preview it in a popup window. The constructor inflates the layout and
 * builds the longtap window; setData must run next, because it creates the buy controller,
 * adapter, grid manager, decoration and longtap listener that setListener and touch handling rely
 * on. Long presses pass from the recycler to ItemLongtapListener, which asks the adapter whether
 * the position is a sticker before showing the window. A private decoration spaces the cells and
 * paints a background above the buy container.
 */
package com.vk.stickers.details

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.core.util.getColorCompat
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.extensions.onLaidOut
import com.dalsaza.lite.R
import com.vk.stickers.LongtapRecyclerView
import com.vk.stickers.StickerLongtapView
import com.vk.stickers.StickerLongtapWindow
import com.vk.stickers.bridge.GiftData

class StickerDetailsView(context: Context) : LinearLayout(context) {
    lateinit var pack: StickerStockItem
    lateinit var giftData: GiftData

    private val recycler: LongtapRecyclerView
    private var buyPackController: BuyPackController? = null
    private var adapter: StickerDetailsAdapter? = null

    private lateinit var stickerLongTapWindow: StickerLongtapWindow

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.sticker_details_view, this)
        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recycler = content.findViewById(R.id.recycler)
        // Keeps up to 20 offscreen item views attached to the recycler before they go to the
        // shared pool.
        recycler.setItemViewCacheSize(20)

        setupLongtapWindow(context)
    }

    /**
     * Runs from init with the view's own context; a null hostContext also falls back to that
     * context.
     */
    fun setupLongtapWindow(hostContext: Context?) {
        val ctx = hostContext ?: this.context
        stickerLongTapWindow = StickerLongtapWindow(ctx, StickerLongtapWindowCallback())
        stickerLongTapWindow.setListener(object : StickerLongtapView.StickerLongtapListener {
            override fun onLongtapStart() {
                // A new long press starting inside the open window hides the window.
                stickerLongTapWindow.hide(true)
            }
            override fun onStickerSelected(stickerItem: StickerItem) = Unit
            override fun onPositionChanged(position: Int) = Unit
            override fun onPositionSelected(position: Int) = Unit
        })
    }

    fun setData(stickerPack: StickerStockItem, giftData: GiftData, buyContainer: ViewGroup) {
        pack = stickerPack
        this.giftData = giftData
        val activity = context.toActivity()
        // Without an Activity no controller is made, so attach is skipped and later setListener
        // calls have no effect.
        buyPackController = if (activity != null) BuyPackController(activity, giftData) else null
        buyPackController?.attach(buyContainer, pack)
        adapter = StickerDetailsAdapter(pack)
        recycler.adapter = adapter
        // Four spans per row; the lookup decides how many spans each item takes.
        recycler.layoutManager = GridLayoutManager(context, 4, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false).apply {
            spanSizeLookup = StickerSpanSizeLookup(this@apply, this@StickerDetailsView)
        }
        // The decoration needs the buy container's height, known only after layout
        buyContainer.onLaidOut {
            // The header's bottom offset uses this height, reserving room for the buy panel.
            recycler.addItemDecoration(StickerDetailsDecoration(getContext(), buyContainer.height))
        }
        recycler.setLongtapListener(
            ItemLongtapListener(
                recycler,
                adapter!!,
                stickerLongTapWindow
            )
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A fling still settling is stopped on touch down; returning false leaves every event to
        // the children.
        if (ev.action == MotionEvent.ACTION_DOWN && recycler.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            recycler.stopScroll()
        }
        return false
    }

    fun setListener(listener: BuyPackController.BuyPackListener) {
        buyPackController?.setListener(listener)
    }

    private class ItemLongtapListener(private val recyclerView: RecyclerView, private val adapter: StickerDetailsAdapter, private val longtapWindow: StickerLongtapWindow) : LongtapRecyclerView.RecyclerLongtapListener {
        override fun onLongtapStart() {
            longtapWindow.onLongtapStart()
        }

        override fun onItemLongtap(view: View) {
            // A view no longer bound gives NO_POSITION, and isSticker decides whether that counts.
            val position = recyclerView.getChildAdapterPosition(view)
            if (adapter.isSticker(position)) {
                longtapWindow.show(adapter.getPack(), adapter.getSticker(position), view = view)
            }
        }

        override fun onLongtapCancel() {
            longtapWindow.hide()
        }

    }

    private class StickerDetailsDecoration(private val context: Context, private val buyContainerHeight: Int) : RecyclerView.ItemDecoration() {
        private val paint = Paint().apply {
            color = context.getColorCompat(R.color.content_tint_background)
        }

        /**
         * Stickers get 8dp on every side, so neighbouring cells sit 16dp apart. The header is
         * pulled up by 5dp and gets a bottom gap equal to the buy container height. The footer
         * gets 4dp on top and 4dp below when the last row is full, otherwise 12dp; other items get
         * no offset.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter as StickerDetailsAdapter
            val position = parent.layoutManager!!.getPosition(view)
            if (adapter.isSticker(position)) {
                val offset = Screen.dp(8)
                outRect.set(offset, offset, offset, offset)
            } else {
                if (position == adapter.getHeaderPosition()) {
                    outRect.set(0, Screen.dp(-5), 0, buyContainerHeight)
                } else if (position == adapter.getFooterPosition()) {
                    val bottom = if (adapter.isLastRowFull()) Screen.dp(4) else Screen.dp(12)
                    outRect.set(0, Screen.dp(4), 0, bottom)
                }
            }
        }

        // Fills the background behind the items placed before the buy container
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter as StickerDetailsAdapter
            // Stays 0 when no child comes before the buy container, so the rectangle has no
            // height.
            var filledBottom = 0
            // Children are walked in order, and the loop stops at the first child at or past the
            // buy container position, so filledBottom ends at the last decorated bottom before it.
            // For example, if children 0–2 precede it and child 2 ends at 300px, the fill spans 0
            // to 300px.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position < adapter.getBuyContainerPosition()) {
                    filledBottom = parent.layoutManager!!.getDecoratedBottom(child)
                } else {
                    break
                }
            }
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), filledBottom.toFloat(), paint)
        }
    }

}
