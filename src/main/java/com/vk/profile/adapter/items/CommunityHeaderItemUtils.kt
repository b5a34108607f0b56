package com.vk.profile.adapter.items

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.util.AppContextHolder
import com.vk.profile.utils.getAddressString
import com.vk.profile.utils.getPageTypeLabel

object CommunityHeaderItemUtils {
    /** The header's labels: the page type, and the address (or location text) if there is one. */
    @JvmStatic
    fun getLabels(profile: ExtendedCommunityProfile): Pair<CharSequence?, CharSequence?> =
        Pair(profile.getPageTypeLabel(AppContextHolder.context), profile.getAddressString())
}
