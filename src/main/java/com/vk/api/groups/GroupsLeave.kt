package com.vk.api.groups

import com.vk.api.base.ResultRequest

/** Leaves a community, or takes back a request to join it. */
class GroupsLeave(groupId: Int) : ResultRequest("groups.leave") {
    init {
        param("group_id", groupId)
    }
}
