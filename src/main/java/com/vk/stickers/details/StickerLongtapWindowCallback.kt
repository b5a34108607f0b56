package com.vk.stickers.details

import android.view.View
import com.vk.stickers.StickerLongtapWindow

/** Pack details preview: twice the cell, at most the width of the screen. */
class StickerLongtapWindowCallback : StickerLongtapWindow.Callback {
    override fun previewSize(anchor: View): Int = minOf(anchor.width * 2, anchor.resources.displayMetrics.widthPixels)
}
