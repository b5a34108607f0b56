/*
 * Toggles whether a profile's page is bookmarked by calling the API. On success it posts an event
 * on the newsfeed event bus, and on failure it shows the API's error text as a toast.
 */
package com.vk.fave

import android.content.Context
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiUtils
import com.vk.api.base.ResultRequest
import com.vk.core.util.ToastUtils
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FavePage
import com.vk.newsfeed.controllers.NewsfeedController

/** Bookmarks. */
object FaveController {
    const val EVENT_PAGE_ADDED = 1208
    const val EVENT_PAGE_REMOVED = 1209

    /** Adds the page to bookmarks or removes it; the bus then gets EVENT_PAGE_ADDED or EVENT_PAGE_REMOVED with a FavePage. */
    @JvmStatic
    fun toggleFave(context: Context, profile: ExtendedUserProfile, meta: FaveMetaInfo) {
        // The direction comes from the profile's current flag, and this method leaves that flag
        // unchanged.
        val add = !profile.isFavorite
        val ownerId = profile.user.uid
        // Positive owner ids are sent as user_id and others as group_id, with the absolute value,
        // so -5 is sent as group_id=5.
        ResultRequest(if (add) "fave.addPage" else "fave.removePage")
            .param(if (ownerId > 0) "user_id" else "group_id", Math.abs(ownerId))
            .param("ref", meta.ref)
            .toObservable()
            .subscribe({
                NewsfeedController.eventBus().post(if (add) EVENT_PAGE_ADDED else EVENT_PAGE_REMOVED, FavePage(ownerId))
            }, { ToastUtils.showToast(ApiUtils.getErrorText(context, it)) })
    }
}
