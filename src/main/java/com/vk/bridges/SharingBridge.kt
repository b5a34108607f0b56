/*
 * Shares attachments with other apps as plain text through the system chooser.
 */
package com.vk.bridges

import android.content.Context
import android.content.Intent
import com.dalsaza.lite.attachments.DocumentAttachment
import com.vk.core.util.toActivity
import com.vk.dto.common.AttachmentWithMedia

object SharingBridge {
    @JvmStatic
    fun get(): SharingBridge = this

    /** Offers the attachment to other apps by its name, e.g. "photo1_10" or "doc5_7". */
    fun share(context: Context, attachment: AttachmentWithMedia) {
        // Documents are shared as doc and every other attachment as photo, e.g. owner -5 and id 7
        // give photo-5_7.
        val kind = if (attachment is DocumentAttachment) "doc" else "photo"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$kind${attachment.getOwnerId()}_${attachment.getId()}")
        val chooser = Intent.createChooser(send, null)
        // A context that is not an activity can start the chooser only in a new task.
        if (context.toActivity() == null) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
