package com.vk.profile.ui.user

import com.dalsaza.lite.fragments.ProfileFragment

/** The administration's page: a user page (the wall's empty text is left out by the base screen). */
class AdministratorProfileFragment : ProfileFragment()
