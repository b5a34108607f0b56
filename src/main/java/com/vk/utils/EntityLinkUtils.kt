package com.vk.utils

import com.dalsaza.lite.api.ExtendedUserProfile

object EntityLinkUtils {
    /** The public web link of the user or community page. */
    fun getLink(profile: ExtendedUserProfile): String {
        val uid = profile.user.uid
        return "https://vk.com/" + (profile.domain ?: if (uid > 0) "id$uid" else "club${-uid}")
    }
}
