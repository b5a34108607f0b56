package com.vk.stickers

import android.content.Context
import android.widget.FrameLayout
import com.vk.dto.stickers.StickerItem
import com.vk.imageloader.view.VKImageView

/** The enlarged sticker shown by StickerLongtapWindow. */
class StickerLongtapView(context: Context) : FrameLayout(context) {
    interface StickerLongtapListener {
        fun onLongtapStart()
        fun onStickerSelected(stickerItem: StickerItem)
        fun onPositionChanged(position: Int)
        fun onPositionSelected(position: Int)
    }

    private val image = VKImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    fun bind(sticker: StickerItem) {
        image.load(sticker.url)
    }
}
