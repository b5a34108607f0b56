package lib.shared.media.frames

import lib.shared.media.MediaUtils

object FrameUtils {
    object Sizes {
        private val standard = listOf(MediaUtils.Size(480, 854), MediaUtils.Size(720, 1280), MediaUtils.Size(1080, 1920))

        /**
         * The largest standard 9:16 frame whose short side fits [shortSide] (the smallest when none
         * does), short side as width, for either orientation: callers turn it for landscape.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun getFrameSize(shortSide: Int, isPortrait: Boolean): MediaUtils.Size =
            standard.lastOrNull { it.width <= shortSide } ?: standard[0]
    }
}
