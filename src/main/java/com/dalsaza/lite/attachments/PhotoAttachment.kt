package com.dalsaza.lite.attachments

import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.photo.Photo

/**
 * Wraps a Photo for AttachmentWithMedia, reading its id and owner id on every call; photoId equals
 * getId().
 */
class PhotoAttachment(val photo: Photo) : AttachmentWithMedia {
    val photoId: Int get() = photo.id

    override fun getId(): Int = photo.id

    override fun getOwnerId(): Int = photo.ownerId
}
