/*
 * Builds one info row per filled-in profile detail, in a fixed order: city, birthday, site. Null
 * or empty details are skipped, so the list can be empty. Each row is an inflated text view whose
 * label string formats the value.
 */
package com.vk.profile.adapter.factory.details

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.ViewInfoItem

object DetailsItemsFactory {
    /** One row per known detail of the page: city, birthday, site. */
    @JvmStatic
    fun create(context: Context, profile: ExtendedUserProfile): ArrayList<BaseInfoItem> {
        val rows = ArrayList<BaseInfoItem>()
        listOf(R.string.profile_detail_city to profile.city, R.string.profile_detail_birthday to profile.birthday,
            R.string.profile_detail_site to profile.site).forEach { (label, value) ->
            if (!value.isNullOrEmpty()) {
                // Inflated without a parent; the list's holder adds it.
                val view = LayoutInflater.from(context).inflate(R.layout.profile_detail_item, null) as TextView
                view.text = context.getString(label, value)
                rows += ViewInfoItem(view)
            }
        }
        return rows
    }
}
