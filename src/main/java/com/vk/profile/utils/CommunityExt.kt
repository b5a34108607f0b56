/*
 * Classifies a community profile by its groupType and accessType codes, formats its address, sends
 * an event to the device calendar and builds the header action buttons. The classification
 * predicates are reused by getPageTypeLabel and getActionButtons. Address text flows from
 * formatAddress through formatProfileAddress into getAddressString, which addToCalendar uses for
 * the event location. getAddressString and getActionButtons take the application context from
 * AppContextHolder rather than from a parameter.
 */
@file:JvmName("CommunityExt")

package com.vk.profile.utils

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.SpannableStringBuilder
import com.vk.common.links.LinkParser
import com.vk.core.extensions.StringExt
import com.vk.core.util.AppContextHolder
import com.vk.core.util.TimeUtils
import com.vk.core.utils.SpannableUtils
import com.vk.dto.profile.Address
import com.vk.profile.ui.components.HeaderActionButtons
import com.dalsaza.lite.R
import com.dalsaza.lite.TextFormatter
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import java.util.Collections

/**
 * A null address gives null. When count is above 1, the text starts with a highlighted plural
 * count and a separator, so count 3 gives "<plural for 3><separator>street, city". A count of 0 or
 * 1 gives only "street, city". The city and its comma are added only when the city name is
 * non-empty.
 */
fun formatAddress(address: Address?, count: Int, context: Context): CharSequence?{
    if(address == null) return null
    var addressString: CharSequence
    if(count > 1){
        addressString = SpannableStringBuilder()
            .append(TextFormatter.highlight(context.resources.getQuantityString(R.plurals.profile_location_address, count, count)))
            .append(SpannableUtils.separator())
            .append(address.address)
        if(StringExt.isNotEmpty(address.getCityName())){
            addressString.append(", ").append(address.getCityName())
        }
    }else{
        // This branch builds plain text with no spans; both branches are returned through the same
        // CharSequence variable.
        addressString = StringBuilder(address.address)
        if(StringExt.isNotEmpty(address.getCityName())){
            addressString.append(", ").append(address.getCityName())
        }
    }
    return addressString
}

/**
 * These predicates treat groupType 1 as an event and 0 as a group, and use accessType 0, 1 and 2
 * for open, private and restricted; isPageBlocked only checks for groupType 2.
 */
fun ExtendedCommunityProfile.isOpenEvent() = groupType == 1 && accessType == 0
fun ExtendedCommunityProfile.isPrivateEvent() = groupType == 1 && accessType == 1
fun ExtendedCommunityProfile.isRestrictedEvent() = groupType == 1 && accessType == 2
fun ExtendedCommunityProfile.isEvent() = groupType == 1
fun ExtendedCommunityProfile.isOpenGroup() = groupType == 0 && accessType == 0
fun ExtendedCommunityProfile.isPrivateGroup() = groupType == 0 && accessType == 1
fun ExtendedCommunityProfile.isRestrictedGroup() = groupType == 0 && accessType == 2
fun ExtendedCommunityProfile.isPageBlocked() = groupType == 2

/**
 * This is false for groupType 2; otherwise it is true when access is open or adminLevel is at
 * least 1. For example, groupType 0, accessType 1 and adminLevel 0 gives false.
 */
fun ExtendedCommunityProfile.isJoinAllowed() = groupType != 2 && (accessType == 0 || adminLevel >= 1)


fun ExtendedCommunityProfile.formatProfileAddress(context: Context): CharSequence? {
    return formatAddress(this.getAddress(), this.getAddressesCount(), context)
}
/**
 * This needs adminLevel 3 or higher, while isModerator below needs only 2; a deactivated profile
 * is neither.
 */
fun ExtendedCommunityProfile.isEditor(): Boolean {
    return this.adminLevel >= 3 && !this.isDeactivated()
}

/**
 * Builds an insert intent for the calendar events table and adds each extra only when its value
 * exists. Any Throwable, including having no activity to handle the intent, is caught and ignored,
 * so the caller gets no signal of failure.
 */
fun ExtendedCommunityProfile.addToCalendar(context: Context) {
    try{
        val eventIntent = Intent(Intent.ACTION_INSERT)
        eventIntent.data = Events.CONTENT_URI

        profile.fullName?.let { eventIntent.putExtra(Events.TITLE, it) }

        getAddressString()?.let { eventIntent.putExtra(Events.EVENT_LOCATION, it) }

        // The description is passed through LinkParser and then toString, so the calendar receives
        // plain text without spans.
        description?.let { eventIntent.putExtra(Events.DESCRIPTION, LinkParser.parse(it).toString()) }

        // Event times are stored in seconds, but the calendar extras take milliseconds: a start of
        // 1500 becomes 1500000.
        if(eventStartTime > 0){ eventIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStartTime * 1000L) }
        // Without a positive end time, the event is marked all-day instead of getting an end.
        if(eventEndTime > 0){
            eventIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndTime * 1000L)
        }else {
            eventIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        }
        context.startActivity(eventIntent)
    }catch (ex: Throwable){
    }
}

/**
 * The formatted address is preferred; locationText is used only when getAddress returns null.
 */
fun ExtendedCommunityProfile.getAddressString(): String?{
    val formattedAddress = formatProfileAddress(AppContextHolder.context)
    if(formattedAddress != null){
        return formattedAddress.toString()
    }
    return locationText
}

/**
 * This is true for accessType 2, or for a private event, when memberStatus is neither 1 nor 2. For
 * example, groupType 0, accessType 2 and memberStatus 0 gives true.
 */
fun ExtendedUserProfile.isSubscriberRole(): Boolean{
    return (this.accessType == 2 || (this.groupType == 1 && this.accessType == 1)) && (this.memberStatus != 1 && this.memberStatus != 2)
}

fun ExtendedUserProfile.isFollowed(): Boolean {
    return this.followStatus > 0 || this.groupType == 2
}

/**
 * The branches are checked in order and the first match wins. Restricted events share the
 * open-event label, and any groupType other than 0, 1 or 2 falls back to public_page.
 */
fun ExtendedCommunityProfile.getPageTypeLabel(context: Context): String {
    val label = when {

        this.isPageBlocked() -> {
            R.string.public_page
        }

        this.isPrivateGroup() -> {
            R.string.group_closed_label
        }

        this.isOpenGroup() -> {
            R.string.group_public_label
        }

        this.isRestrictedGroup() -> {
            R.string.group_restricted_label
        }

        this.isPrivateEvent() -> {
            R.string.event_closed_label
        }

        this.isOpenEvent() || this.isRestrictedEvent() -> {
            R.string.event_open_label
        }

        else -> {
            R.string.public_page
        }
    }

    return context.getString(label)
}


/**
 * A null receiver gives an empty immutable list. In header mode, the community's button settings
 * decide whether the message and call-to-action buttons show; if there are no settings, both are
 * hidden, and join options are always off. Otherwise both buttons are allowed and showOptions
 * decides the join options. The order of adds fixes the button order: message, call to action,
 * then at most one membership button.
 */
fun ExtendedCommunityProfile?.getActionButtons(showHeaderButtons: Boolean = false, showOptions: Boolean = true): List<HeaderActionButtons.ButtonHolder> {
    if(this == null) return Collections.emptyList<HeaderActionButtons.ButtonHolder>()

    val context = AppContextHolder.context
    val actionList = ArrayList<HeaderActionButtons.ButtonHolder>()
    val showMessageButton: Boolean
    val showCallToAction: Boolean
    val showJoinOptions: Boolean
    if(showHeaderButtons){
        // visibility of the header buttons comes from the community's own settings
        val settings = getButtonsSettings()
        if(settings != null) {
            showMessageButton = settings.isMessageButtonVisible()
            showCallToAction = settings.isActionButtonVisible()
        } else {
            showCallToAction = false
            showMessageButton = false
        }
        showJoinOptions = false
    } else {
        showCallToAction = true
        showMessageButton = true
        showJoinOptions = showOptions
    }

    if(canMessage && showMessageButton){
        actionList.add(HeaderActionButtons.ButtonHolder(R.string.btn_text_msg, "message"))
    }

    // The call-to-action button is skipped when its action type is -1.
    if(getCallToAction() != null){
        val action = getCallToAction()
        if((action == null || action.getActionType() != -1) && showCallToAction){
            val label = getCallToAction()?.getButtonText()
            actionList.add(HeaderActionButtons.ButtonHolder(label, "call_to_action"))
        }
    }

    if(showJoinOptions) {
        // memberStatus 0 or 5 offers joining, 1 or 2 shows a joined-state menu, and 4 shows a sent
        // request; any other value adds no membership button.
        when (memberStatus) {
            0, 5 -> {
                // Private events and profiles with a pending charge get no join button. accessType
                // 2 is tested first, so a restricted community of any type shows its request
                // button only to editors; groupType 0 with adminLevel 1 gets nothing.
                if(!(groupType == 1 && accessType == 1) && !hasPendingCharge()) {
                    when {
                        accessType == 2 -> {
                            if(isEditor()) {
                                val btn = HeaderActionButtons.ButtonHolder(R.string.group_status_request_join, "join")
                                btn.setIcon(R.drawable.ic_add_24)
                                actionList.add(btn)
                            }
                        }

                        groupType == 0 -> {
                            // Only accessType 0 gets the public join label; every other accessType
                            // that reaches this branch gets the closed label.
                            val labelRes: Int =
                                if (accessType == 0) R.string.btn_group_join_public else R.string.btn_group_join_closed
                            val btn = HeaderActionButtons.ButtonHolder(labelRes, "join")
                            btn.setIcon(R.drawable.ic_add_24)
                            actionList.add(btn)
                        }

                        groupType == 1 -> {
                            val btn = HeaderActionButtons.ButtonHolder(R.string.btn_event_join, "event_options")
                            btn.setIcon(R.drawable.ic_add_24)
                            actionList.add(btn)
                        }

                        groupType == 2 -> {
                            val btn = HeaderActionButtons.ButtonHolder(R.string.group_status_request_join, "join")
                            btn.setIcon(R.drawable.ic_add_24)
                            actionList.add(btn)
                        }
                    }
                }

            }

            1, 2 -> {
                val labelText: String = when {
                    groupType == 0 -> context.getString(R.string.group_joined)

                    groupType == 1 -> {
                        // eventStartTime is compared with the current time, both in seconds.
                        // Before the start, memberStatus 2 gets the invite label and 1 gets the
                        // member label; once the start has passed, both show group_joined.
                        context.getString(if(eventStartTime > TimeUtils.currentTimeSeconds()){
                            if(memberStatus == 2) R.string.group_status_invite_event_will_takes_place else R.string.group_status_member_event_will_takes_place
                        } else { R.string.group_joined })
                    }

                    groupType == 2 -> context.getString(R.string.profile_btn_subscribed)

                    else -> ""
                }
                val label = SpannableStringBuilder(labelText)
                label.append(" ").append(UiUtilities.getDropDownIcon())
                val btn = HeaderActionButtons.ButtonHolder(label, "options")
                // This state button is non-primary, with a check icon and a dropdown glyph after
                // its text, and it carries the "options" key; the sent-request case below is built
                // the same way.
                btn.setPrimary(false)
                btn.setIcon(R.drawable.ic_check_blue_24)
                actionList.add(btn)
            }

            4 -> {
                val label = SpannableStringBuilder(context.getString(R.string.group_sent_req))
                label.append(" ").append(UiUtilities.getDropDownIcon())
                val btn = HeaderActionButtons.ButtonHolder(label, "options")
                btn.setPrimary(false)
                btn.setIcon(R.drawable.ic_check_blue_24)
                actionList.add(btn)
            }
        }
    }
    return actionList
}



fun ExtendedCommunityProfile.isModerator() = adminLevel >= 2 && !isDeactivated()
/**
 * Both charge checks are false when chargeInfo is null, so a null chargeInfo is neither pending
 * nor cleared. An amount of zero or less counts as no pending charge.
 */
fun ExtendedCommunityProfile.hasNoPendingCharge() = chargeInfo != null && chargeInfo.amount <= 0
fun ExtendedCommunityProfile.hasPendingCharge() = chargeInfo != null && chargeInfo.amount > 0
