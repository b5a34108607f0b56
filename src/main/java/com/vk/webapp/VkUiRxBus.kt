package com.vk.webapp

import com.vk.webapp.internal.data.JsApiMethodType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event of the story flow about a page's call. */
sealed class VkUiRxEvent3(val appId: Int, val requestId: String, val method: JsApiMethodType)

/** The story made from a page's story box is published. */
class VkUiRxEvent1(appId: Int, requestId: String, val storyId: Int, val storyOwnerId: Int) :
    VkUiRxEvent3(appId, requestId, JsApiMethodType.SHOW_STORY_BOX)

/** The story made from a page's story box failed. */
class VkUiRxEvent2(appId: Int, requestId: String, val reason: String?) :
    VkUiRxEvent3(appId, requestId, JsApiMethodType.SHOW_STORY_BOX)

class VkUiRxBus {
    private val subject = PublishSubject.create<VkUiRxEvent3>()

    fun events(): Observable<VkUiRxEvent3> = subject

    fun post(event: VkUiRxEvent3) = subject.onNext(event)
}

val vkUiRxBus = VkUiRxBus()
