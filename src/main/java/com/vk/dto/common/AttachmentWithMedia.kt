package com.vk.dto.common

/** An attachment the photo viewer can show: a photo or a document. */
interface AttachmentWithMedia {
    fun getId(): Int
    fun getOwnerId(): Int
}
