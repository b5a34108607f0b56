package com.dalsaza.lite.fragments.groups

import com.vk.core.fragments.FragmentImpl

/** A user's communities ("uid", "title"). */
class UserGroupsFragment : FragmentImpl()
