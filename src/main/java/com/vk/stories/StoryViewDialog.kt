package com.vk.stories

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.vk.dto.stories.model.StoriesContainer
import com.vk.stat.Stat

/**
 * The full-screen story viewer: shows the stories of [containers] from the one with [uniqueId] on;
 * a tap moves to the next story, and the dialog closes after the last one.
 */
class StoryViewDialog(
    activity: Activity?,
    private val containers: ArrayList<StoriesContainer>,
    uniqueId: String,
    private val callback: Callback,
    private val sourceType: StoriesController.SourceType,
    private val ref: String?
) : Dialog(activity!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    interface Callback {
        fun onStoryChanged(uniqueId: String)

        /** The view the viewer opens from, or null. */
        fun getTargetView(uniqueId: String): View?
    }

    private val storyView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
    private var containerIndex = containers.indexOfFirst { it.uniqueId == uniqueId }.coerceAtLeast(0)
    private var storyIndex = 0

    init {
        setContentView(storyView)
        storyView.setOnClickListener { next() }
        showStory()
    }

    override fun onStart() {
        super.onStart()
        val target = callback.getTargetView(containers[containerIndex].uniqueId) ?: return
        storyView.pivotX = target.x + target.width / 2f
        storyView.pivotY = target.y + target.height / 2f
        storyView.scaleX = 0.2f
        storyView.scaleY = 0.2f
        storyView.animate().scaleX(1f).scaleY(1f).start()
    }

    private fun next() {
        val container = containers[containerIndex]
        if (storyIndex + 1 < container.stories.size) {
            storyIndex++
        } else if (containerIndex + 1 < containers.size) {
            containerIndex++
            storyIndex = 0
            callback.onStoryChanged(containers[containerIndex].uniqueId)
        } else {
            dismiss()
            return
        }
        showStory()
    }

    private fun showStory() {
        val stories = containers[containerIndex].stories
        val story = stories.getOrNull(storyIndex) ?: return
        storyView.text = "${storyIndex + 1} / ${stories.size}"
        Stat.event("story_view", mapOf("owner_id" to story.ownerId, "story_id" to story.id, "source" to sourceType.name.lowercase(), "ref" to ref))
    }
}
