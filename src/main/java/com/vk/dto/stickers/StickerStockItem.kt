package com.vk.dto.stickers

/** A sticker pack in the store: its stickers, its price and whether the user owns it. */
class StickerStockItem(
    val id: Int,
    val title: String,
    val description: String,
    val stickers: List<StickerItem>,
    val price: String,
    var purchased: Boolean = false
)
