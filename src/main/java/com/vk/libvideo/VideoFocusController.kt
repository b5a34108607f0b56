package com.vk.libvideo

/** What gives a video UI the focus (the autoplay). */
interface VideoFocusController
