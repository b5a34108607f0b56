/*
 * Tracks one focused video UI in a RecyclerView. Each attaching holder that has a video UI takes
 * focus and is played or paused. The focused UI is paused and unfocused when its view detaches.
 * pause and resume set a flag that update applies to whatever UI is focused, so a UI that gains
 * focus while paused stays paused.
 */
package com.vk.libvideo.autoplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoFocusController
import com.vk.libvideo.VideoUI

/** Plays the video of the last list holder with a video UI that came on screen, unless paused. */
class VideoAutoPlay : VideoFocusController {
    private var ui: VideoUI? = null
    private var paused = false

    fun attachTo(list: RecyclerView) {
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                (list.getChildViewHolder(view) as? VideoUI.Holder)?.let { focus(it.getVideoUi()) }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val holder = list.getChildViewHolder(view) as? VideoUI.Holder ?: return
                // Only the focused UI is stopped; detaching any other holder leaves the current
                // one as it is.
                if (holder.getVideoUi() === ui) {
                    ui?.getVideoView()?.pause()
                    ui?.setVideoFocused(false)
                    ui = null
                }
            }
        })
    }

    private fun focus(videoUi: VideoUI) {
        ui = videoUi
        videoUi.setFocusController(this)
        videoUi.setVideoFocused(true)
        update()
    }

    fun pause() {
        paused = true
        update()
    }

    fun resume() {
        paused = false
        update()
    }

    private fun update() {
        // With nothing focused or no video view, the call does nothing.
        val ui = ui ?: return
        val view = ui.getVideoView() ?: return
        if (paused) view.pause() else view.play(ui.getVideoConfig().loop)
    }
}
