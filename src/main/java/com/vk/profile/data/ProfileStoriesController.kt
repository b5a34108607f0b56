package com.vk.profile.data

import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.view.ProfileStoriesView

/** Hands the stories of each loaded page to the view while registered. */
class ProfileStoriesController(private val presenter: BaseProfilePresenter<*>, private val view: ProfileStoriesView) {
    fun register() {
        presenter.storiesListener = view::setStories
    }

    fun unregister() {
        presenter.storiesListener = null
    }
}
