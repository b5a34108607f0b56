/*
 * Opens the audio player screen from an activity; a null activity does nothing.
 */
package com.vk.bridges

import android.app.Activity
import com.vk.music.fragment.AudioPlayerFragment
import com.vk.navigation.Navigator

object AudioBridge {
    @JvmStatic
    fun get(): AudioBridge = this

    fun openPlayer(activity: Activity?) {
        activity?.let { Navigator(AudioPlayerFragment::class.java).go(it) }
    }
}
