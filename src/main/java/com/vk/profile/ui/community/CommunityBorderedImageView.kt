/*
 * Draws a ring around a community photo after the image itself, only while the stories container
 * given has stories. The container is set or cleared from outside, and each change redraws the
 * view.
 */
package com.vk.profile.ui.community

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StoriesContainer
import com.vk.imageloader.view.VKImageView

/** A community photo with a ring around it while the community has stories: bright for new ones. */
class CommunityBorderedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Screen.dp(2).toFloat()
    }

    var ringContainer: StoriesContainer? = null
        private set

    fun setStoryContainer(container: StoriesContainer) {
        ringContainer = container
        invalidate()
    }

    fun clearStoryContainer() {
        ringContainer = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val container = ringContainer ?: return
        // Without stories there is no ring, even when a container is set.
        if (!container.hasStories()) return
        ring.color = if (container.hasNewStories()) Color.rgb(0x3F, 0x8A, 0xE0) else Color.LTGRAY
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view; a 4 px stroke is inset 2 px.
        val inset = ring.strokeWidth / 2
        canvas.drawOval(inset, inset, width - inset, height - inset, ring)
    }
}
