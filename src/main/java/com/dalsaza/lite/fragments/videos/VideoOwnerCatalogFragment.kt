/*
 * The Builder takes the owner id, title and entry point together and stores them as the
 * "owner_id", "title" and "entry_point" arguments.
 */
package com.dalsaza.lite.fragments.videos

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** Another user's videos. */
class VideoOwnerCatalogFragment : FragmentImpl() {
    class Builder(ownerId: Int, title: String, entryPoint: String) : Navigator(VideoOwnerCatalogFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
            args.putString("title", title)
            args.putString("entry_point", entryPoint)
        }
    }
}
