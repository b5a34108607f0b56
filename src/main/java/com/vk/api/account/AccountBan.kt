package com.vk.api.account

import com.vk.api.base.ResultRequest

/** Adds the owner to the blacklist, or takes them off it. */
class AccountBan(ownerId: Int, ban: Boolean) : ResultRequest(if (ban) "account.ban" else "account.unban") {
    init {
        param("owner_id", ownerId)
    }
}
