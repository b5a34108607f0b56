/*
 * Opens an owner's podcast page: the builder puts the owner id into the arguments and can add the
 * launch source's name under "ref".
 */
package com.vk.music.podcasts.page

import com.vk.core.fragments.FragmentImpl
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.navigation.Navigator

/** An owner's podcast page. */
class PodcastFragment : FragmentImpl() {
    class Builder(ownerId: Int) : Navigator(PodcastFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }

        fun setLaunchContext(context: MusicPlaybackLaunchContext) = apply { args.putString("ref", context.getSourceName()) }
    }
}
