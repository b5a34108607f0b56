package com.vk.profile.ui.photos

import com.vk.core.fragments.FragmentImpl

/** A user's photo albums ("uid", "need_system", "user_name_ins", "can_view_user_photos", "source", "show_new_tags"). */
class ProfileMainPhotosFragment : FragmentImpl()
