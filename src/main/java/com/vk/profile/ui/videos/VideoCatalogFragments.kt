package com.vk.profile.ui.videos

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The signed-in user's own videos. */
class ProfileVideoCatalogFragment : FragmentImpl() {
    class Builder(ownerId: Int, title: String, entryPoint: String) : Navigator(ProfileVideoCatalogFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
            args.putString("title", title)
            args.putString("entry_point", entryPoint)
        }
    }
}

/** A community's videos. */
class CommunityVideoCatalogFragment : FragmentImpl() {
    class Builder(ownerId: Int, title: String, entryPoint: String) : Navigator(CommunityVideoCatalogFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
            args.putString("title", title)
            args.putString("entry_point", entryPoint)
        }
    }
}
