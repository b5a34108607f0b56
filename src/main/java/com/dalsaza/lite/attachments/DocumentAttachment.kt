package com.dalsaza.lite.attachments

import com.vk.dto.common.AttachmentWithMedia

/**
 * Adapts a document's owner id and id to AttachmentWithMedia, and also holds its access key.
 */
class DocumentAttachment(val oid: Int, val docId: Int, val accessKey: String?) : AttachmentWithMedia {
    override fun getId(): Int = docId

    override fun getOwnerId(): Int = oid
}
