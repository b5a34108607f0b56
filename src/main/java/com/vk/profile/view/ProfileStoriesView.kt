package com.vk.profile.view

import com.vk.dto.stories.model.StoriesContainer

/** Where a profile shows that its owner has stories. */
interface ProfileStoriesView {
    fun setStories(containers: List<StoriesContainer>)
}
