package com.vk.dto.stories.model

import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

/** Story sticker kinds; a kind with a feature toggle is disabled while the toggle is off. */
enum class StickerType(private val toggle: Features.Type? = null) {
    EMOJI,
    TEXT,
    DRAWING,
    PHOTO,
    HASHTAG,
    MENTION,
    QUESTION,
    POLL,
    LINK,
    MARKET,
    GIF(Features.Type.FEATURE_STORY_GIF),
    TIME(Features.Type.FEATURE_STORY_TIME),
    PLACE,
    MUSIC,
    MASK,
    EFFECT;

    fun isDisabled(): Boolean = toggle != null && !FeatureManager.isEnabled(toggle)
}
