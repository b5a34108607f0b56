package com.vk.core.dialogs.alert

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The app's alert dialog. */
object VkAlertDialog {
    /**
     * Adds nothing to AlertDialog.Builder and only gives it this name.
     */
    class Builder(context: Context) : AlertDialog.Builder(context)
}
