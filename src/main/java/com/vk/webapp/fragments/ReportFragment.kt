/*
 * Builds the report page's URL, with the object's type and owner id as query parameters, and
 * stores it in the builder's "key_url" argument.
 */
package com.vk.webapp.fragments

import android.net.Uri
import com.vk.webapp.VkUiFragment

/** The report page for an object (its type and owner). */
class ReportFragment : VkUiFragment() {
    /**
     * The first URL has an empty type and owner_id 0, and each setter rebuilds the whole URL from
     * both stored fields, so the setters work in either order.
     */
    class Builder : VkUiFragmentBuilder(url(null, 0), ReportFragment::class.java) {
        private var type: String? = null
        private var ownerId = 0

        fun setType(type: String) = apply {
            this.type = type
            args.putString("key_url", url(type, ownerId))
        }

        fun setOwnerId(ownerId: Int) = apply {
            this.ownerId = ownerId
            args.putString("key_url", url(type, ownerId))
        }
    }

    companion object {
        /**
         * For type "photo" and owner 5 the URL ends in "/report?type=photo&owner_id=5"; a null
         * type still adds an empty type parameter.
         */
        private fun url(type: String?, ownerId: Int): String = Uri.parse(getSpaUri() + "/report").buildUpon()
            .appendQueryParameter("type", type.orEmpty())
            .appendQueryParameter("owner_id", ownerId.toString())
            .build().toString()
    }
}
