/*
 * Maps the answer of execute.getFullProfile into an ExtendedUserProfile. Names are copied into
 * both the profile and its embedded user record. Flags, counters and optional sub-objects become
 * typed fields.
 */
package com.vk.api.users

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiRequest
import com.vk.dto.stories.model.StoriesContainer
import org.json.JSONObject

/** Everything the profile page shows about a user. */
class UsersGetFullProfile(userId: Int) : ApiRequest<ExtendedUserProfile>("execute.getFullProfile") {
    init {
        param("user_id", userId)
    }

    override fun parse(r: JSONObject): ExtendedUserProfile = r.getJSONObject("response").let { j ->
        fun flag(name: String) = j.optInt(name) == 1
        // Unlike optString, a missing key gives def, which is null unless a default is passed.
        fun text(name: String, def: String? = null): String? = if (j.has(name)) j.getString(name) else def
        ExtendedUserProfile().apply {
            firstName = j.getString("first_name")
            lastName = j.getString("last_name")
            user.uid = j.getInt("id")
            user.firstName = firstName
            user.lastName = lastName
            user.fullName = "$firstName $lastName"
            // Only sex 1 marks female; a missing sex gives false.
            user.female = j.optInt("sex") == 1
            user.screenName = text("screen_name")
            user.photo = text("photo")
            photoUrl = user.photo
            // Each case form falls back to the plain name, so none is null.
            firstNameAcc = text("first_name_acc", firstName)
            lastNameAcc = text("last_name_acc", lastName)
            nameGen = text("first_name_gen", firstName)
            nameIns = text("first_name_ins", firstName)
            // Without screen_name, uid 7 gives id7.
            screenName = text("screen_name", "id${user.uid}")
            domain = text("domain")
            // Empty rather than null when absent.
            status = text("status", "")
            city = text("city")
            birthday = text("bdate")
            site = text("site")
            deactivated = text("deactivated")
            // Every key in counters is copied, and a non-integer value throws and fails the whole
            // parse.
            j.optJSONObject("counters")?.let { c -> c.keys().forEach { counters[it] = c.getInt(it) } }
            friendStatus = j.optInt("friend_status")
            blacklisted = flag("blacklisted_by_me")
            feedBanned = flag("feed_banned")
            canPost = flag("can_post")
            canSeeAllPosts = flag("can_see_all_posts")
            canAddWithMessage = flag("can_add_with_message")
            needsAddConfirm = flag("needs_add_confirm")
            hasPhotos = flag("has_photo")
            closedAccount = flag("is_closed")
            frozenAccount = flag("frozen")
            isFavorite = flag("is_favorite")
            wallSubscribed = flag("is_subscribed")
            liveSubscribed = flag("live_subscribed")
            podcastsSubscribed = flag("podcasts_subscribed")
            hasLiveVideos = flag("has_live")
            hasPodcasts = flag("has_podcasts")
            // Here the ban reason comes from reason, whereas the community parser reads comment.
            j.optJSONObject("ban_info")?.let { banInfo = ExtendedUserProfile.BanInfo().apply { reason = it.optString("reason") } }
            // Stories are parsed with the user's positive uid as owner.
            j.optJSONArray("stories")?.let { storiesContainers.add(StoriesContainer.parse(user.uid, it)) }
            j.optJSONObject("restriction")?.let { restriction = ExtendedUserProfile.Restriction().apply { value = it.optInt("value"); text = it.optString("text") } }
        }
    }
}
