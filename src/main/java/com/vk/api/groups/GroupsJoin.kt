package com.vk.api.groups

import com.vk.api.base.ResultRequest

/** Joins a community, or asks to join a closed group; [notSure] answers an event with "maybe". */
class GroupsJoin(groupId: Int, notSure: Boolean = false) : ResultRequest("groups.join") {
    init {
        param("group_id", groupId)
        if (notSure) param("not_sure", 1)
    }
}
