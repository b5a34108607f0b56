package com.vk.attachpicker.fragment

import com.vk.dto.stories.model.StoryQuestionEntry
import com.vk.dto.stories.model.StoryViewAction
import com.vk.stat.Stat
import com.vk.stories.analytics.StoryViewAnalyticsParams

/** Statistics of the story viewer, sent through [Stat]. */
class StoryReporter {
    companion object {
        private var trackCode: String? = null

        /** The track code sent with the actions that follow. */
        @JvmStatic
        fun setTrackCode(trackCode: String?) {
            this.trackCode = trackCode
        }

        fun reportAction(action: StoryViewAction, story: StoryQuestionEntry, params: StoryViewAnalyticsParams?) {
            Stat.event("story_viewer_action", mapOf(
                "action" to action.name.lowercase(),
                "track_code" to trackCode,
                "author_id" to story.authorId,
                "ref" to params?.ref
            ))
        }
    }
}
