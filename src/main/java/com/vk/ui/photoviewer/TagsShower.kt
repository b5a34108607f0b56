package com.vk.ui.photoviewer

import com.vk.dto.photo.PhotoTag

/** The overlay of the people tagged on the current photo. */
interface TagsShower {
    fun setTags(tags: List<PhotoTag>?)
    fun show()
}
