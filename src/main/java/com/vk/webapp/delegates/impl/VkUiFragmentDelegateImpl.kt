/*
 * Holds a web screen's shared state. readArguments sets appId and url, the status bar controller
 * is made from the fragment at construction, and commandsController stays null until it is
 * assigned.
 */
package com.vk.webapp.delegates.impl

import android.os.Bundle
import com.vk.core.util.OsUtil
import com.vk.webapp.VkUiFragment
import com.vk.webapp.commands.VkUiCommandsController
import com.vk.webapp.delegates.VkUiFragmentDelegate
import com.vk.webapp.ui.statusnavbar.StatusNavBarController

class VkUiFragmentDelegateImpl(fragment: VkUiFragment) : VkUiFragmentDelegate {
    override var appId = 0
        private set
    override var url: String? = null
        private set
    override var isReloadRequired = false
    /** A light status bar needs API 23. */
    override val isStatusNavBarEnabled get() = OsUtil.isAtLeastM()
    override var statusNavBarController = StatusNavBarController(fragment)
    override var commandsController: VkUiCommandsController? = null

    override fun readArguments(args: Bundle?) {
        url = args?.getString("key_url")
        // A null bundle or a missing key both give appId 0.
        appId = args?.getInt("key_application_id") ?: 0
    }
}
