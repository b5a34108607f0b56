package com.dalsaza.lite.general.fragments

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** A community's members ("gid", "title", "type"). */
class GroupMembersFragment : FragmentImpl()

/** The owner's scheduled posts. */
class PostponedPostListFragment : FragmentImpl() {
    class Builder(ownerId: Int) : Navigator(PostponedPostListFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }
    }
}

/** Posts offered to the owner's wall. */
class SuggestedPostListFragment : FragmentImpl() {
    class Builder(ownerId: Int) : Navigator(SuggestedPostListFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }
    }
}

/** The page address setting; a new address comes back as the "new_domain" extra. */
class SettingsDomainFragment : FragmentImpl()
