package com.vk.stories.archive

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The user's own past stories. */
class StoryArchiveFragment : FragmentImpl() {
    class Builder : Navigator(StoryArchiveFragment::class.java)
}
