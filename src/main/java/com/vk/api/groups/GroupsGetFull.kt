/*
 * Maps the answer of execute.getFullGroup into an ExtendedCommunityProfile. It fills both the
 * embedded user record and the profile's own fields from one response object. Optional sub-objects
 * set their fields only when present.
 */
package com.vk.api.groups

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiRequest
import com.vk.dto.profile.Address
import com.vk.dto.stories.model.StoriesContainer
import org.json.JSONObject

/** Everything the community page shows about a community. */
class GroupsGetFull(groupId: Int) : ApiRequest<ExtendedCommunityProfile>("execute.getFullGroup") {
    init {
        param("group_id", groupId)
    }

    override fun parse(r: JSONObject): ExtendedCommunityProfile = r.getJSONObject("response").let { j ->
        fun text(name: String): String? = if (j.has(name)) j.getString(name) else null
        ExtendedCommunityProfile().apply {
            // Communities carry a negated id, e.g. id 42 gives uid -42; the stories below are
            // parsed with this negative owner id.
            user.uid = -j.getInt("id")
            user.fullName = j.getString("name")
            user.firstName = user.fullName
            user.screenName = text("screen_name")
            user.photo = text("photo")
            user.verifyInfo.verified = j.optInt("verified") == 1
            firstName = user.fullName
            lastName = ""
            // Without a screen_name, id 42 falls back to club42.
            screenName = text("screen_name") ?: "club${j.getInt("id")}"
            photoUrl = user.photo
            hasPhoto = photoUrl != null
            // group gives 0, event 1 and page 2; a missing type counts as group, while any other
            // string gives -1.
            groupType = listOf("group", "event", "page").indexOf(j.optString("type", "group"))
            accessType = j.optInt("is_closed")
            groupAccess = accessType
            adminLevel = j.optInt("admin_level")
            memberStatus = j.optInt("member_status")
            followStatus = j.optInt("follow_status")
            canMessage = j.optInt("can_message") == 1
            description = text("description")
            site = text("site")
            deactivated = text("deactivated")
            // Missing dates read as 0.
            eventStartTime = j.optLong("start_date")
            eventEndTime = j.optLong("finish_date")
            // Null only without a place object; a place without a title gives an empty string.
            locationText = j.optJSONObject("place")?.optString("title")
            coverUrl = j.optJSONObject("cover")?.optString("url")
            j.optJSONArray("live_covers")?.let { a -> for (i in 0 until a.length()) liveCovers.add(a.getString(i)) }
            j.optJSONObject("addresses")?.let { a ->
                addressesCount = a.optInt("count")
                // A main address without an address field throws and fails the whole parse.
                mainAddress = a.optJSONObject("main_address")?.let { m -> Address().apply { address = m.getString("address"); city = m.optString("city") } }
            }
            // Here the ban reason is read from comment, whereas the user profile reads it from
            // reason.
            j.optJSONObject("ban_info")?.let { banInfo = ExtendedUserProfile.BanInfo().apply { reason = it.optString("comment") } }
            j.optJSONObject("action_button")?.let { callToAction = ExtendedCommunityProfile.CallToAction(it.getInt("action_type"), it.optString("title"))
                .apply { url = it.optJSONObject("target")?.optString("url") } }
            j.optJSONObject("buttons_settings")?.let { buttonsSettings = ExtendedCommunityProfile.ButtonsSettings(it.optInt("message") == 1, it.optInt("action") == 1) }
            j.optJSONObject("charge")?.let { chargeInfo = ExtendedCommunityProfile.ChargeInfo(it.getInt("amount")) }
            j.optJSONArray("stories")?.let { storiesContainers.add(StoriesContainer.parse(user.uid, it)) }
        }
    }
}
