package com.vk.stories.clickable.stickers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.vk.attachpicker.stickers.ISticker
import com.vk.core.util.Screen
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.PollGradient
import com.vk.stories.clickable.models.StoryPollHashtagTypeParams

/** A poll on a story: a card with the question and a row per answer, hidden while its editor is open. */
class StoryPollSticker(var params: StoryPollHashtagTypeParams) : ISticker {
    private var inEditMode = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setInEditMode(inEditMode: Boolean) {
        this.inEditMode = inEditMode
    }

    override fun draw(canvas: Canvas) {
        if (inEditMode) return
        val poll = params.poll
        val pad = Screen.dp(16).toFloat()
        val row = Screen.dp(40).toFloat()
        val h = pad * (poll.answers.size + 2) + row * (poll.answers.size + 1)
        val card = RectF(-stickerWidth / 2, -h / 2, stickerWidth / 2, h / 2)
        val bg = poll.background
        val blurred = (bg as? PhotoPoll)?.blurredBitmap
        paint.color = Color.WHITE
        if (bg is PollGradient) {
            paint.shader = LinearGradient(card.left, card.top, card.right, card.bottom, bg.startColor, bg.endColor, Shader.TileMode.CLAMP)
        }
        if (blurred != null) canvas.drawBitmap(blurred, null, card, null) else canvas.drawRoundRect(card, pad, pad, paint)
        paint.shader = null
        paint.textSize = Screen.dp(18).toFloat()
        paint.color = if (bg == null) Color.BLACK else Color.WHITE
        var y = card.top + pad
        canvas.drawText(poll.question, card.left + pad, y + row * 0.7f, paint)
        for (answer in poll.answers) {
            y += row + pad
            paint.color = 0x66FFFFFF
            canvas.drawRoundRect(card.left + pad, y, card.right - pad, y + row, row / 2, row / 2, paint)
            paint.color = Color.BLACK
            canvas.drawText(answer, card.left + pad * 2, y + row * 0.7f, paint)
        }
    }

    companion object {
        /** Width of the card in px. */
        val stickerWidth: Float = Screen.dp(260).toFloat()
    }
}
