package com.vk.bridges

import com.vk.dto.photo.Photo
import com.vk.photoviewer.PhotoCommentsFragment

object PostsBridgeProvider {
    @JvmStatic
    fun get(): PostsBridgeProvider = this

    /** The builder of the photo's comments screen. */
    fun forPhoto(photo: Photo) = PhotoCommentsFragment.Builder(photo)
}
