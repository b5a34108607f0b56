package com.vk.webapp.delegates

import android.os.Bundle
import com.vk.webapp.commands.VkUiCommandsController
import com.vk.webapp.ui.statusnavbar.StatusNavBarController

/** The state of a web screen that its bridge and commands share with it. */
interface VkUiFragmentDelegate {
    val appId: Int
    val url: String?
    /** Set after an error: the next load reloads the page. */
    var isReloadRequired: Boolean
    val isStatusNavBarEnabled: Boolean
    var statusNavBarController: StatusNavBarController
    var commandsController: VkUiCommandsController?

    /** Takes "key_url" and "key_application_id" from the screen's arguments. */
    fun readArguments(args: Bundle?)
}
