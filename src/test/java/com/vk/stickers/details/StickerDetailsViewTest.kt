/*
 * Exercises StickerDetailsView on a 360 by 800 dp screen. The tests cover the grid layout of a
 * ten-sticker pack and its decorations, the buy button a controller places in a separate
 * container, the long-press preview popup, and stopping a fling by touch. show puts the view and
 * the buy container into one FrameLayout, passes both to setData and idles the looper so layout
 * finishes. Touches go to the view itself at the centre of a target, and longPress holds a down
 * event past the long-press timeout.
 */
package com.vk.stickers.details

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.imageloader.view.VKImageView
import com.vk.stickers.bridge.GiftData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StickerDetailsViewTest {
    private fun pack(purchased: Boolean = false) =
        StickerStockItem(7, "Pack", "About", (1..10).map { StickerItem(it, "android.resource://com.dalsaza.lite/drawable/abc_ic_clear_material?$it") }, "10 votes", purchased)

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val buy = FrameLayout(activity)
    private val view = StickerDetailsView(activity)
    private val recycler: RecyclerView = view.findViewById(R.id.recycler)

    private fun show(pack: StickerStockItem = pack(), height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        activity.setContentView(FrameLayout(activity).apply {
            addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
            addView(buy, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
        view.setData(pack, GiftData(), buy)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun child(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    private fun touch(action: Int, target: View) {
        // The centre is taken from the target's bounds within its parent and sent as coordinates
        // to the whole view.
        val x = (target.left + target.right) / 2f
        val y = (target.top + target.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun longPress(target: View) {
        touch(MotionEvent.ACTION_DOWN, target)
        // Advancing 50 ms past the timeout lets the long-press callback fire while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
    }

    @Test
    fun packLaysOutAsAGridWithHeaderFooterAndOffsets() {
        show()
        val lm = recycler.layoutManager as GridLayoutManager
        assertEquals(4, lm.spanCount)
        // There are twelve items: a header at 0, the stickers at 1 to 10 and a footer at 11; the
        // header and footer span the full width.
        assertEquals(12, recycler.adapter!!.itemCount)
        assertEquals(recycler.width, child(0).width)
        assertEquals(recycler.width, child(11).width)
        assertEquals(4, (1..4).map { child(it).left }.distinct().size)
        val rows = (1..10).groupBy { child(it).top }
        // With 4 spans, the ten stickers fill rows of 4, 4 and 2, so the last row is not full,
        // while an 8-sticker pack ends on a full row.
        assertEquals(listOf(listOf(1, 2, 3, 4), listOf(5, 6, 7, 8), listOf(9, 10)), rows.toSortedMap().values.toList())
        assertTrue(child(11).top > child(10).bottom)
        assertFalse((recycler.adapter as StickerDetailsAdapter).isLastRowFull())
        assertTrue(StickerDetailsAdapter(StickerStockItem(8, "", "", pack().stickers.take(8), "")).isLastRowFull())
        assertTrue(buy.height > 0)
        // The header is pulled up by 5 dp, and its bottom offset equals the buy container's
        // height.
        assertEquals(Screen.dp(-5), lm.getTopDecorationHeight(child(0)))
        assertEquals(buy.height, lm.getBottomDecorationHeight(child(0)))
        // Every sticker gets an 8 dp left offset and sticker 5 an 8 dp bottom offset; the footer
        // has 4 dp above it and 12 dp below it.
        for (p in 1..10) assertEquals(Screen.dp(8), lm.getLeftDecorationWidth(child(p)))
        assertEquals(Screen.dp(8), lm.getBottomDecorationHeight(child(5)))
        assertEquals(Screen.dp(4), lm.getTopDecorationHeight(child(11)))
        assertEquals(Screen.dp(12), lm.getBottomDecorationHeight(child(11)))
    }

    @Test
    fun buyContainerGetsTheControllersButtonAndBuyingAnswersUnpaid() {
        val pack = pack()
        show(pack)
        var result: Boolean? = null
        view.setListener(object : BuyPackController.BuyPackListener {
            override fun onPurchaseResult(pack: StickerStockItem, paid: Boolean) { result = paid }
        })
        (buy.getChildAt(0) as Button).performClick()
        idle()
        assertEquals(false, result)
        assertFalse(pack.purchased)
        assertEquals("10 votes", (buy.getChildAt(0) as Button).text)

        val container = FrameLayout(activity)
        BuyPackController(activity, GiftData()).attach(container, pack(purchased = true))
        // An owned pack shows the owned text on a disabled button, but a GiftData with an id list
        // keeps the button enabled.
        assertEquals(activity.getString(R.string.sticker_pack_owned), (container.getChildAt(0) as Button).text)
        assertFalse(container.getChildAt(0).isEnabled)
        BuyPackController(activity, GiftData(listOf(5))).attach(container, pack(purchased = true))
        assertTrue(container.getChildAt(0).isEnabled)

        // When built on the application context instead of an activity, the view adds no button to
        // the container.
        val noActivity = StickerDetailsView(activity.application)
        val empty = FrameLayout(activity.application)
        noActivity.setData(pack(), GiftData(), empty)
        noActivity.setListener(object : BuyPackController.BuyPackListener {
            override fun onPurchaseResult(pack: StickerStockItem, paid: Boolean) = Unit
        })
        assertEquals(0, empty.childCount)
    }

    @Test
    fun longPressOnAStickerPreviewsItUntilLifted() {
        show()
        longPress(child(3))
        val popup = shadowOf(activity.application).latestPopupWindow
        val image = (popup.contentView as ViewGroup).getChildAt(0) as VKImageView
        assertTrue(popup.isShowing)
        assertEquals("android.resource://com.dalsaza.lite/drawable/abc_ic_clear_material?3", image.url)
        assertNotNull(image.drawable)
        // Moving while still pressed swaps the preview to the sticker under the finger; lifting
        // the finger dismisses it.
        touch(MotionEvent.ACTION_MOVE, child(6))
        assertEquals("android.resource://com.dalsaza.lite/drawable/abc_ic_clear_material?6", image.url)
        touch(MotionEvent.ACTION_UP, child(6))
        assertFalse(popup.isShowing)

        // A long press on the header opens nothing, and the latest popup is still the same object,
        // so no new one was created.
        longPress(child(0))
        assertFalse(popup.isShowing)
        assertTrue(popup === shadowOf(activity.application).latestPopupWindow)
    }

    @Test
    fun aTapDuringASettlingFlingStopsIt() {
        // A 200 px tall view gives the grid room to scroll, so the fling enters the settling
        // state; a down event stops it at once.
        show(height = 200)
        recycler.fling(0, 8000)
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, recycler.scrollState)
        touch(MotionEvent.ACTION_DOWN, recycler)
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, recycler.scrollState)
    }
}
