package com.vk.webapp.fragments

import android.os.Bundle
import com.vk.webapp.VkUiFragment

/** The profile editor page. Leaving it hands RESULT_OK back, so the profile shows what was saved. */
class ProfileEditFragment : VkUiFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened by a plain Navigator, without a URL.
        if (url == null) url = editUrl()
    }

    override fun onBackPressed() = super.onBackPressed() || true.also { finishWithResult() }

    class Builder : VkUiFragmentBuilder(editUrl(), ProfileEditFragment::class.java)

    companion object {
        private fun editUrl() = getSpaUri() + "/edit"
    }
}
