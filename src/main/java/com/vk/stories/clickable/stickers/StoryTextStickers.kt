/*
 * Text stickers that lay out their text once at construction and draw it over a rounded
 * background. Text params take precedence over the style for colour and typeface. The sticker's
 * size is the layout plus padding on each side. setStickerAlpha scales both paints from their
 * starting alphas. The hashtag and mention subclasses differ only in their params type and in the
 * instance copy builds.
 */
package com.vk.stories.clickable.stickers

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.vk.attachpicker.stickers.CanvasSticker
import com.vk.attachpicker.stickers.ISticker
import com.vk.core.util.Screen
import com.vk.stories.clickable.models.StoryHashtagStickerParams
import com.vk.stories.clickable.models.StoryHashtagTypeParams
import com.vk.stories.clickable.models.StoryStickerStyleParams
import com.vk.stories.clickable.models.StoryStickerTextParams
import kotlin.math.ceil

/** A text sticker (hashtag or mention): its text on a rounded background, in the colours of its style. */
abstract class StoryTextSticker(style: StoryStickerStyleParams, val text: StoryStickerTextParams) : CanvasSticker() {
    private val padding = Screen.dp(8).toFloat()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = text.textSize.toFloat()
        // A typeface or colour set on the text params wins over the style's.
        typeface = text.typeface ?: style.typeface
        color = text.textColor ?: style.textColor
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = style.backgroundColor }
    /**
     * The width is the ceiled desired width of the text, so no paragraph wraps; lines break only
     * at the text's own newlines.
     */
    private val layout = StaticLayout(text.text, textPaint, ceil(Layout.getDesiredWidth(text.text, textPaint)).toInt(),
        text.alignment, text.lineSpacingMult, text.lineSpacingExtra.toFloat(), false)

    /**
     * The alphas are read after the colours are set, so fades scale the style's own alpha instead
     * of replacing it.
     */
    private val textAlpha = textPaint.alpha
    private val backgroundAlpha = backgroundPaint.alpha

    init {
        style.gradient?.let {
            // The gradient is horizontal across the layout width and takes the place of the solid
            // text colour.
            textPaint.shader = LinearGradient(0f, 0f, layout.width.toFloat(), 0f, it.startColor, it.endColor, Shader.TileMode.CLAMP)
        }
    }

    /**
     * A layout 100 px wide with 8 dp padding on a 2x screen is 100 + 16 × 2 = 132 px wide.
     */
    override fun getOriginalWidth(): Float = layout.width + padding * 2

    override fun getOriginalHeight(): Float = layout.height + padding * 2

    override fun drawContent(canvas: Canvas) {
        canvas.drawRoundRect(0f, 0f, getOriginalWidth(), getOriginalHeight(), padding, padding, backgroundPaint)
        canvas.save()
        // The layout is drawn at the padding offset so the text sits inside the background.
        canvas.translate(padding, padding)
        layout.draw(canvas)
        canvas.restore()
    }

    override fun setStickerAlpha(alpha: Int) {
        super.setStickerAlpha(alpha)
        // Integer scaling: starting alpha 128 at sticker alpha 51 gives 128 × 51 / 255 = 25.
        textPaint.alpha = textAlpha * alpha / 255
        backgroundPaint.alpha = backgroundAlpha * alpha / 255
    }
}

class StoryHashtagSticker(val params: StoryHashtagStickerParams) : StoryTextSticker(params.style, params.text) {
    /**
     * With no target, super.copy gets a new sticker built from this same params object.
     */
    override fun copy(sticker: ISticker?): ISticker = super.copy(sticker ?: StoryHashtagSticker(params))
}

class StoryMentionSticker(val params: StoryHashtagTypeParams) : StoryTextSticker(params.style, params.text) {
    override fun copy(sticker: ISticker?): ISticker = super.copy(sticker ?: StoryMentionSticker(params))
}
