/*
 * Fetches the goods tagged on an item through the "tags.getGoods" API method and lists their
 * titles in a plain dialog. loadGoods builds the private request, runs it as an observable with a
 * progress indicator on the given context, and hands the parsed list to the caller, who can pass
 * it on to showGoods.
 */
package com.vk.market.attached

import android.app.AlertDialog
import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.api.base.showToastError
import com.vk.core.extensions.withProgress
import com.vk.dto.tags.Tag
import org.json.JSONObject

object TaggedGoodsHelper {
    /** Loads the goods tagged on an item, then hands them to [onLoaded]; a failure shows its toast. */
    @JvmStatic
    fun loadGoods(context: Context, ownerId: Int, itemId: Int, accessKey: String?, type: Tag.ContentType, onLoaded: (List<Tag>) -> Unit) {
        // Each call starts a new request; a failure goes to showToastError instead of onLoaded, so
        // onLoaded only ever receives a fully parsed list.
        GetGoods(ownerId, itemId, accessKey, type).toObservable().withProgress(context)
            .subscribe({ onLoaded(it) }, { it.showToastError() })
    }

    /** Lists the goods in a dialog. */
    @JvmStatic
    fun showGoods(context: Context, goods: List<Tag>) {
        // No click listener is given, so tapping a title runs no action of its own; an empty list
        // gives a dialog with no rows.
        AlertDialog.Builder(context).setItems(goods.map { it.title }.toTypedArray(), null).show()
    }

    private class GetGoods(ownerId: Int, itemId: Int, accessKey: String?, type: Tag.ContentType) : ApiRequest<List<Tag>>("tags.getGoods") {
        init {
            param("type", type.apiName)
            param("owner_id", ownerId)
            param("item_id", itemId)
            param("access_key", accessKey)
        }

        override fun parse(r: JSONObject): List<Tag> {
            // Reads "response" as an array of objects and keeps only each "title", in array order;
            // a missing key or a non-array value makes getJSONArray or getString throw a
            // JSONException.
            val items = r.getJSONArray("response")
            return (0 until items.length()).map { Tag(items.getJSONObject(it).getString("title")) }
        }
    }
}
