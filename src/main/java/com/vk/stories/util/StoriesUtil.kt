package com.vk.stories.util

import com.vk.dto.stories.model.StoriesContainer

/**
 * Returns the first container in the list whose uniqueId matches, or null if none does.
 */
object StoriesUtil {
    @JvmStatic
    fun findContainer(list: ArrayList<StoriesContainer>, uniqueId: String): StoriesContainer? = list.firstOrNull { it.uniqueId == uniqueId }
}
