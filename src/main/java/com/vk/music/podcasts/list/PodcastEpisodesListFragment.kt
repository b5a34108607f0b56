/*
 * Opens an owner's podcast episode list: the builder stores the owner id, and setLaunchContext
 * adds the source name under "ref", returning the builder so calls chain.
 */
package com.vk.music.podcasts.list

import com.vk.core.fragments.FragmentImpl
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.navigation.Navigator

/** An owner's podcast episodes. */
class PodcastEpisodesListFragment : FragmentImpl() {
    class Builder(ownerId: Int) : Navigator(PodcastEpisodesListFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }

        fun setLaunchContext(context: MusicPlaybackLaunchContext) = apply { args.putString("ref", context.getSourceName()) }
    }
}
