package com.vk.stickers.details

import androidx.recyclerview.widget.GridLayoutManager

/** One cell for a sticker, the whole row for the header and the footer (positions as in StickerDetailsAdapter). */
class StickerSpanSizeLookup(private val layoutManager: GridLayoutManager, private val view: StickerDetailsView) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = if (position in 1..view.pack.stickers.size) 1 else layoutManager.spanCount
}
