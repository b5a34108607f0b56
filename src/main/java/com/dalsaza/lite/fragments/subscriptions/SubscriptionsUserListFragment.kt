package com.dalsaza.lite.fragments.subscriptions

import com.vk.core.fragments.FragmentImpl

/** The pages a user follows ("uid", "title"). */
class SubscriptionsUserListFragment : FragmentImpl()
