/*
 * Names the camera's capture states; getStoryModes returns all three in declaration order.
 */
package com.vk.cameraui

interface CameraUI {
    enum class States { STORY, STORY_VIDEO, PING_PONG }

    companion object {
        fun getStoryModes(): List<States> = listOf(States.STORY, States.STORY_VIDEO, States.PING_PONG)
    }
}
