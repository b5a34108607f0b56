package com.dalsaza.lite.fragments.gifts

import com.vk.core.fragments.FragmentImpl

/** A user's gifts ("user", "title"). */
class ProfileGiftsFragment : FragmentImpl()
