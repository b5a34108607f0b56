package com.vk.stories.clickable.models

import android.graphics.Typeface
import android.text.Layout
import com.vk.dto.stories.model.clickable.HashtagStyle
import com.vk.dto.stories.model.clickable.MentionStyle
import com.vk.mentions.MentionItem

class StoryGradientColors(val startColor: Int, val endColor: Int)

/** Hashtags suggested for the typed text, most used first. */
class StoryHashtagSearchResult(val items: List<String>)

/**
 * One look of a text sticker: its name and description strings, preview drawable, text and
 * background colours, an optional text gradient and the typeface.
 */
open class StoryStickerStyleParams(
    val nameRes: Int,
    val descriptionRes: Int,
    val previewRes: Int,
    val textColor: Int,
    val backgroundColor: Int,
    val gradient: StoryGradientColors?,
    val typeface: Typeface
)

class StoryHashtagStyleParams(
    val style: HashtagStyle, nameRes: Int, descriptionRes: Int, previewRes: Int,
    textColor: Int, backgroundColor: Int, gradient: StoryGradientColors?, typeface: Typeface
) : StoryStickerStyleParams(nameRes, descriptionRes, previewRes, textColor, backgroundColor, gradient, typeface)

class StoryMentionStyleParams(
    val style: MentionStyle, nameRes: Int, descriptionRes: Int, previewRes: Int,
    textColor: Int, backgroundColor: Int, gradient: StoryGradientColors?, typeface: Typeface
) : StoryStickerStyleParams(nameRes, descriptionRes, previewRes, textColor, backgroundColor, gradient, typeface)

/** The text of a sticker and how to lay it out; [textColor] and [typeface] override the style's when set. */
class StoryStickerTextParams(
    val text: String,
    val textSize: Int,
    val alignment: Layout.Alignment,
    val lineSpacingMult: Float,
    val lineSpacingExtra: Int,
    val textColor: Int?,
    val typeface: Typeface?
)

class StoryHashtagStickerParams(val style: StoryHashtagStyleParams, val text: StoryStickerTextParams)

/** The params of a mention sticker (despite the name). */
class StoryHashtagTypeParams(val style: StoryMentionStyleParams, val mention: MentionItem, val text: StoryStickerTextParams)
