package com.vk.dto.profile

import android.os.Parcel
import android.os.Parcelable

/** A link the profile header offers to catch up with (e.g. to change the photo). */
class HeaderCatchUpLink(val url: String?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HeaderCatchUpLink> {
        override fun createFromParcel(source: Parcel) = HeaderCatchUpLink(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<HeaderCatchUpLink>(size)
    }
}
