package com.vk.profile.adapter.di

import com.vk.libvideo.autoplay.VideoAutoPlay

/** What the community screen's rows share: the autoplay of the header's cover video. */
class CommunityFragmentUiScope {
    val autoPlay = VideoAutoPlay()
}
