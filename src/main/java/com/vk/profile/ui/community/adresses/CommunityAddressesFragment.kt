/*
 * Builds the arguments for the addresses screen: the group, its photo, and one address as text and
 * city, with an optional selected flag.
 */
package com.vk.profile.ui.community.adresses

import com.vk.core.fragments.FragmentImpl
import com.vk.dto.profile.Address
import com.vk.navigation.Navigator

/** A community's addresses on a map, one of them chosen. */
class CommunityAddressesFragment : FragmentImpl() {
    class Builder(groupId: Int, photoUrl: String?, address: Address) : Navigator(CommunityAddressesFragment::class.java) {
        init {
            args.putInt("gid", groupId)
            args.putString("photo", photoUrl)
            args.putString("address", address.address)
            args.putString("city", address.city)
        }

        /**
         * Returns the builder so calls can be chained.
         */
        fun setSelected(selected: Boolean) = apply { args.putBoolean("selected", selected) }
    }
}
