package com.vk.qrcode

import android.app.AlertDialog
import android.content.Context

object QRViewUtils {
    /** A dialog with the link's code; [exportFileNamePrefix] names the picture when it is saved. */
    fun showQrDialog(context: Context, link: String, subject: Int, photoUrl: String?, shareText: String?, exportFileNamePrefix: String) {
        AlertDialog.Builder(context).setTitle(subject).setMessage(link).setPositiveButton(android.R.string.ok, null).show()
    }
}
