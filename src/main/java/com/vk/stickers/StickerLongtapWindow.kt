package com.vk.stickers

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem

/** A popup with an enlarged preview of a sticker, centred above the view it was opened from. */
class StickerLongtapWindow(context: Context, private val callback: Callback) {
    interface Callback {
        /** Side of the preview, in px, for a preview opened from [anchor]. */
        fun previewSize(anchor: View): Int
    }

    private val content = StickerLongtapView(context)
    private val popup = PopupWindow(content)
    private var listener: StickerLongtapView.StickerLongtapListener? = null

    fun setListener(listener: StickerLongtapView.StickerLongtapListener) {
        this.listener = listener
    }

    fun onLongtapStart() {
        listener?.onLongtapStart()
    }

    fun show(pack: StickerStockItem, sticker: StickerItem, view: View) {
        val size = callback.previewSize(view)
        content.bind(sticker)
        popup.animationStyle = android.R.style.Animation_Dialog
        popup.width = size
        popup.height = size
        val x = (view.width - size) / 2
        val y = -(view.height + size)
        if (popup.isShowing) popup.update(view, x, y, size, size) else popup.showAsDropDown(view, x, y)
        listener?.onPositionChanged(pack.stickers.indexOf(sticker))
    }

    /** Hides the preview, at once (no exit animation) when [immediate]. */
    fun hide(immediate: Boolean = false) {
        if (!popup.isShowing) return
        if (immediate) {
            popup.animationStyle = 0
            popup.update()
        }
        popup.dismiss()
    }
}
