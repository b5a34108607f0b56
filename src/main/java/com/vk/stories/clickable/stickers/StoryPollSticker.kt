/*
 * Draws a poll card on the canvas. The card is a fixed width, and its height grows with the number
 * of answers. The background follows the poll's background: a blurred photo bitmap, a diagonal
 * gradient, or plain white. The question sits in the top row, and each answer gets a translucent
 * rounded bar below it. setInEditMode switches drawing off but leaves the reported size unchanged.
 */
package com.vk.stories.clickable.stickers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.vk.attachpicker.stickers.CanvasSticker
import com.vk.core.util.Screen
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.PollGradient
import com.vk.stories.clickable.models.StoryPollHashtagTypeParams

/** A poll on a story: a card with the question and a row per answer, hidden while its editor is open. */
class StoryPollSticker(var params: StoryPollHashtagTypeParams) : CanvasSticker() {
    private var inEditMode = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pad = Screen.dp(16).toFloat()
    private val row = Screen.dp(40).toFloat()

    fun setInEditMode(inEditMode: Boolean) {
        this.inEditMode = inEditMode
    }

    override fun getOriginalWidth(): Float = stickerWidth

    /**
     * The question and each answer take pad + row, plus one bottom pad: 3 answers give (16 + 40) ×
     * 4 + 16 = 240 dp.
     */
    override fun getOriginalHeight(): Float = (pad + row) * (params.poll.answers.size + 1) + pad

    override fun drawContent(canvas: Canvas) {
        // The sticker still keeps its size and place while nothing is drawn.
        if (inEditMode) return
        val poll = params.poll
        val card = RectF(0f, 0f, stickerWidth, getOriginalHeight())
        val bg = poll.background
        // A blurred bitmap exists only for a PhotoPoll; every other background gives null here.
        val blurred = (bg as? PhotoPoll)?.blurredBitmap
        paint.color = Color.WHITE
        if (bg is PollGradient) {
            // The shader overrides the white colour and runs from the top-left to the bottom-right
            // corner of the card.
            paint.shader = LinearGradient(0f, 0f, card.right, card.bottom, bg.startColor, bg.endColor, Shader.TileMode.CLAMP)
        }
        // The bitmap fills the card rect with square corners, while the fallback rect is rounded
        // with radius pad.
        if (blurred != null) canvas.drawBitmap(blurred, null, card, paint) else canvas.drawRoundRect(card, pad, pad, paint)
        // Clearing the shader stops the text and answer bars from being painted with the gradient.
        paint.shader = null
        paint.textSize = Screen.dp(18).toFloat()
        // With no background the card is plain white, so the question needs black text.
        paint.color = if (bg == null) Color.BLACK else Color.WHITE
        var y = pad
        canvas.drawText(poll.question, pad, y + row * 0.7f, paint)
        for (answer in poll.answers) {
            // The first answer starts at pad + row + pad, just below the question, which matches
            // the height formula.
            y += row + pad
            paint.color = 0x66FFFFFF
            canvas.drawRoundRect(pad, y, card.right - pad, y + row, row / 2, row / 2, paint)
            paint.color = Color.BLACK
            canvas.drawText(answer, pad * 2, y + row * 0.7f, paint)
        }
    }

    companion object {
        /** Width of the card in px. */
        val stickerWidth: Float = Screen.dp(260).toFloat()
    }
}
