package com.vk.webapp

import com.vk.webapp.internal.data.JsApiMethodType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event of the story flow about a page's call. */
sealed class VkUiRxEvent(val appId: Int, val requestId: String, val method: JsApiMethodType)

/** The story made from a page's story box is published. */
class StoryBoxLoadFinishEvent(appId: Int, requestId: String, val storyId: Int, val storyOwnerId: Int) :
    VkUiRxEvent(appId, requestId, JsApiMethodType.SHOW_STORY_BOX)

/** The story made from a page's story box failed. */
class StoryBoxFailedEvent(appId: Int, requestId: String, val reason: String?) :
    VkUiRxEvent(appId, requestId, JsApiMethodType.SHOW_STORY_BOX)

class VkUiRxBus {
    private val subject = PublishSubject.create<VkUiRxEvent>()

    fun events(): Observable<VkUiRxEvent> = subject

    fun post(event: VkUiRxEvent) = subject.onNext(event)
}

val vkUiRxBus = VkUiRxBus()
