/*
 * Declares the music screens and the Navigator builders that fill their arguments. Each builder
 * writes keys into the Navigator's args bundle, which travels in the intent so the fragment
 * created from it gets the bundle as its arguments.
 */
package com.vk.music.fragment

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The user's music, or an owner's. */
class MusicFragment : FragmentImpl() {
    class Builder : Navigator(MusicFragment::class.java) {
        fun setRef(ref: String) = apply { args.putString("ref", ref) }
        fun setOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }
        /**
         * A null name is stored as a null string under "owner_name" rather than being left out.
         */
        fun setOwnerName(name: String?) = apply { args.putString("owner_name", name) }
    }
}

/** Another owner's music catalog. */
class MusicOwnerCatalogFragment : FragmentImpl() {
    /**
     * All four values are set at construction; a null blockId is stored as a null string under
     * "block_id".
     */
    class Builder(ownerId: Int, title: String, ref: String, blockId: String?) : Navigator(MusicOwnerCatalogFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
            args.putString("title", title)
            args.putString("ref", ref)
            args.putString("block_id", blockId)
        }
    }
}

/** The player screen. */
class AudioPlayerFragment : FragmentImpl()
