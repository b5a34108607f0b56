package com.vk.dto.tags

/** An object tagged on a content item (a good on a photo). */
class Tag(val title: String) {
    enum class ContentType(val apiName: String) {
        PHOTO("photo")
    }
}
