/*
 * Navigator for the post editor whose setters write the wall owner into the arguments.
 */
package com.vk.newsfeed.posting

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The post editor. */
class PostingFragment : FragmentImpl()

class PostingFragmentBuilder : Navigator(PostingFragment::class.java) {
    fun setOwner(ownerId: Int, isCurrentUser: Boolean) = apply {
        args.putInt("owner_id", ownerId)
        args.putBoolean("own", isCurrentUser)
    }

    /**
     * Also writes owner_id, so the later setter's id wins. A null profile or user stores a null
     * name.
     */
    fun setOwnerProfile(ownerId: Int, profile: ExtendedUserProfile?) = apply {
        args.putInt("owner_id", ownerId)
        args.putString("owner_name", profile?.user?.fullName)
    }
}
