@file:JvmName("ProfileExt")

package com.vk.profile.utils

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.profile.presenter.UserPresenter

/** A page of the service's own accounts. */
fun ExtendedUserProfile.isServiceProfile(): Boolean =
    UserPresenter.isAdministrator(user.uid) || UserPresenter.isHiddenUser(user.uid)
