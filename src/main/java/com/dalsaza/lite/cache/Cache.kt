/*
 * Holds users by uid in a plain HashMap; putUsers overwrites an existing entry only when replace
 * is true.
 */
package com.dalsaza.lite.cache

import com.vk.dto.user.UserProfile

/** Users seen lately, by id. */
object Cache {
    internal val users = HashMap<Int, UserProfile>()

    @JvmStatic
    fun putUsers(list: List<UserProfile>, replace: Boolean) {
        for (u in list) if (replace || u.uid !in users) users[u.uid] = u
    }
}
