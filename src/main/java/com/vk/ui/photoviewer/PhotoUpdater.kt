package com.vk.ui.photoviewer

import com.vk.dto.photo.Photo

/** Loads the full data of a partly loaded photo and hands over the loaded instance. */
interface PhotoUpdater {
    fun update(photo: Photo, force: Boolean, done: (Photo) -> Unit)
}
