package com.vk.attachpicker.stickers.text

import com.vk.dto.stories.model.clickable.ClickableSticker

/** A sticker that gives click areas to the story it is placed on. */
interface MakerOfClickableStickers {
    /** Null when the sticker is not clickable. */
    fun getClickableStickers(): List<ClickableSticker>?
}
