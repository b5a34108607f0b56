package com.vk.profile.presenter.location

import android.app.Activity
import android.location.Location
import com.dalsaza.lite.api.ExtendedCommunityProfile

/** Keeps where the user is, for the distance to the community [groupId] shows. */
class CommunityLocationController(private val activity: () -> Activity?, private val groupId: () -> Int) {
    var location: Location? = null
        private set

    fun show(location: Location?, profile: ExtendedCommunityProfile) {
        if (profile.user.uid == -groupId()) this.location = location
    }

    fun clear() {
        location = null
    }
}
