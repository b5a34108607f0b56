/*
 * Asks the API to invite a user to a community; answers a number.
 */
package com.vk.api.groups

import com.vk.api.base.ResultRequest

class GroupsInvite(groupId: Int, userId: Int) : ResultRequest("groups.invite") {
    init {
        param("group_id", groupId)
        param("user_id", userId)
    }
}
