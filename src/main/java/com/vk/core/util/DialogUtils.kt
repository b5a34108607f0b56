package com.vk.core.util

import android.app.Dialog

object DialogUtils {
    @JvmStatic
    fun show(dialog: Dialog?) {
        if (dialog != null && !dialog.isShowing) dialog.show()
    }

    /** Dismisses, ignoring a window that is already gone. */
    @JvmStatic
    fun dismiss(dialog: Dialog?) {
        try {
            if (dialog?.isShowing == true) dialog.dismiss()
        } catch (e: IllegalArgumentException) {
        }
    }
}
