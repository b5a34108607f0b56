package com.dalsaza.lite.api.podcasts

import com.vk.api.base.ResultRequest

/**
 * The flag chooses podcasts.subscribe or podcasts.unsubscribe; both send the same owner_id.
 */
class PodcastsSubscribe(ownerId: Int, subscribe: Boolean) : ResultRequest(if (subscribe) "podcasts.subscribe" else "podcasts.unsubscribe") {
    init {
        param("owner_id", ownerId)
    }
}
