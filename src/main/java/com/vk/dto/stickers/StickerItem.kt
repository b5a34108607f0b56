package com.vk.dto.stickers

/** One sticker of a pack, with the URL of its image. */
class StickerItem(val id: Int, val url: String)
