package com.vk.profile.ui.user

import androidx.fragment.app.Fragment
import com.vk.dto.stories.model.StoriesContainer
import com.vk.newsfeed.contracts.ProfileContract
import com.vk.profile.view.ProfileStoriesView

/** A user's stories show as a ring round the photo of the screen's header. */
class UserStoryView(private val fragment: Fragment) : ProfileStoriesView {
    override fun setStories(containers: List<StoriesContainer>) {
        (fragment as? ProfileContract<*>)?.getProfileHeader()?.setStories(containers.any { it.hasStories() })
    }
}
