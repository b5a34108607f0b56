/*
 * Subscribes to or unsubscribes from an owner's live videos, sending 1 or 0.
 */
package com.vk.api.video

import com.vk.api.base.ResultRequest

class VideoLiveSubscribe(ownerId: Int, subscribe: Boolean) : ResultRequest("video.liveSubscribe") {
    init {
        param("owner_id", ownerId)
        param("subscribe", if (subscribe) 1 else 0)
    }
}
