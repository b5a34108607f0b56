/*
 * Tests the community profile extension functions. It checks which action buttons appear for each
 * group type, access type, membership and admin level, and the calendar insert intent built for an
 * event. It also covers the address, role, charge, join and follow helpers. A helper builds each
 * profile from numeric type, access, member and admin values, with any further fields set in a
 * lambda.
 */
package com.vk.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.Spanned
import android.text.style.StyleSpan
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedCommunityProfile.ButtonsSettings
import com.dalsaza.lite.api.ExtendedCommunityProfile.CallToAction
import com.dalsaza.lite.api.ExtendedCommunityProfile.ChargeInfo
import com.vk.dto.profile.Address
import com.vk.profile.utils.addToCalendar
import com.vk.profile.utils.formatProfileAddress
import com.vk.profile.utils.getActionButtons
import com.vk.profile.utils.getAddressString
import com.vk.profile.utils.hasNoPendingCharge
import com.vk.profile.utils.hasPendingCharge
import com.vk.profile.utils.isEditor
import com.vk.profile.utils.isFollowed
import com.vk.profile.utils.isJoinAllowed
import com.vk.profile.utils.isModerator
import com.vk.profile.utils.isSubscriberRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunityExtTest {
    /**
     * Every value defaults to 0, so community() is a type 0, access 0 group with no membership and
     * no admin level. init runs last and can set any other field.
     */
    private fun community(type: Int = 0, access: Int = 0, member: Int = 0, admin: Int = 0, init: ExtendedCommunityProfile.() -> Unit = {}) =
        ExtendedCommunityProfile().apply {
            groupType = type
            accessType = access
            memberStatus = member
            adminLevel = admin
            init()
        }

    /**
     * Keeps only the action names, so the checks compare plain string lists; header defaults to
     * false and options to true.
     */
    private fun actions(p: ExtendedCommunityProfile?, header: Boolean = false, options: Boolean = true) =
        p.getActionButtons(header, options).map { it.action }

    @Test
    fun actionButtonsByMembershipAndType() {
        val full = community { canMessage = true; callToAction = CallToAction(1, "Buy") }
        // A non-member of an open type 0 group with messaging and a call to action gets message,
        // call_to_action and join, in that order.
        assertEquals(listOf("message", "call_to_action", "join"), actions(full))
        assertEquals(R.string.btn_group_join_public, full.getActionButtons().last().labelRes)
        // With access 1 only join is left, and it gets the closed-group label instead of the
        // public one.
        assertEquals(R.string.btn_group_join_closed, community(access = 1).getActionButtons().single().labelRes)
        assertEquals("Buy", full.getActionButtons()[1].label)
        // With options off, join is dropped.
        assertEquals(listOf("message", "call_to_action"), actions(full, options = false))
        // A call to action with id -1 is left out.
        assertEquals(listOf("join"), actions(community { callToAction = CallToAction(-1, "No") }))
        // Type 1 offers event_options instead of join, while type 2 offers join.
        assertEquals(listOf("event_options"), actions(community(type = 1)))
        assertEquals(listOf("join"), actions(community(type = 2)))
        // Type 1 with access 1, or access 2 alone, offers a non-member nothing.
        assertEquals(emptyList<String>(), actions(community(type = 1, access = 1)))
        assertEquals(emptyList<String>(), actions(community(access = 2)))
        // Admin level 3 brings join back for access 2.
        assertEquals(listOf("join"), actions(community(access = 2, admin = 3)))
        // A pending charge removes every button.
        assertEquals(emptyList<String>(), actions(community { chargeInfo = ChargeInfo(10) }))
        // A member (status 1) gets a single non-primary options button labelled with the
        // membership, and status 4 is labelled as a sent request.
        val member = community(member = 1).getActionButtons().single()
        assertEquals("options", member.action)
        assertTrue(member.label.toString().startsWith("You are a member"))
        assertFalse(member.primaryStyle)
        assertTrue(community(member = 4).getActionButtons().single().label.toString().startsWith("Request sent"))
        // Header mode follows the community's settings and never offers joining.
        assertEquals(emptyList<String>(), actions(full, header = true))
        // The first ButtonsSettings flag allows message in the header and the second allows the
        // call to action.
        full.buttonsSettings = ButtonsSettings(true, false)
        assertEquals(listOf("message"), actions(full, header = true))
        full.buttonsSettings = ButtonsSettings(false, true)
        assertEquals(listOf("call_to_action"), actions(full, header = true))
        // A null profile gives no buttons.
        assertEquals(emptyList<String>(), actions(null))
    }

    @Test
    fun addToCalendarFillsInsertIntentOnlyWithCalendarApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric now checks started intents against the package manager, and nothing handles
        // the insert intent yet, so addToCalendar is expected to start nothing.
        shadowOf(activity.application).checkActivities(true)
        val event = community(type = 1) {
            user.fullName = "Fest"
            // The mention markup [id1|Ann] is expected to come out as plain "Ann" in the
            // description.
            description = "With [id1|Ann]"
            mainAddress = Address().apply { address = "Main st 1"; city = "Town" }
            addressesCount = 1
            // Times are in seconds, and the intent carries milliseconds: 1600000000 becomes
            // 1600000000000.
            eventStartTime = 1600000000
        }
        event.addToCalendar(activity)
        assertNull(shadowOf(activity).nextStartedActivity)

        val calendar = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cal"; name = "cal.Insert" } }
        // Registers an activity for ACTION_INSERT on the events URI, so the next call has a
        // calendar app to open.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_INSERT, Events.CONTENT_URI), calendar)
        event.addToCalendar(activity)
        val allDay = shadowOf(activity).nextStartedActivity
        assertEquals(Events.CONTENT_URI, allDay.data)
        assertEquals("Fest", allDay.getStringExtra(Events.TITLE))
        assertEquals("Main st 1, Town", allDay.getStringExtra(Events.EVENT_LOCATION))
        assertEquals("With Ann", allDay.getStringExtra(Events.DESCRIPTION))
        assertEquals(1600000000000L, allDay.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        // With no end time the event is added as all-day, and no end time is sent.
        assertTrue(allDay.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false))
        assertFalse(allDay.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME))

        // One hour after the start (3600 s); once an end time is set, the all-day flag is no
        // longer sent.
        event.eventEndTime = 1600003600
        event.addToCalendar(activity)
        val timed = shadowOf(activity).nextStartedActivity
        assertEquals(1600003600000L, timed.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertFalse(timed.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY))
    }

    @Test
    fun addressesRolesAndStates() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        val p = community { mainAddress = Address().apply { address = "Main st 1"; city = "Town" }; addressesCount = 1 }
        // A single address reads as address, comma, city.
        assertEquals("Main st 1, Town", p.formatProfileAddress(context).toString())
        p.addressesCount = 3
        val several = p.formatProfileAddress(context) as Spanned
        // With more than one address, the count comes first, joined by a middle dot, and one
        // StyleSpan covers its start.
        assertEquals("3 addresses · Main st 1, Town", several.toString())
        assertEquals(1, several.getSpans(0, 1, StyleSpan::class.java).size)
        // A profile with only locationText returns that text.
        assertEquals("Hall", community { locationText = "Hall" }.getAddressString())

        // Admin level 3 counts as editor, level 2 and up as moderator, and a deactivated community
        // counts as neither.
        assertTrue(community(admin = 3).isEditor())
        assertFalse(community(admin = 2).isEditor())
        assertTrue(community(admin = 2).isModerator())
        assertFalse(community(admin = 1).isModerator())
        assertFalse(community(admin = 3) { deactivated = "banned" }.isModerator())
        assertFalse(community(admin = 3) { deactivated = "banned" }.isEditor())

        val noCharge = community()
        // With no charge info both checks are false; a charge of 5 counts as pending and a charge
        // of 0 as not pending.
        assertFalse(noCharge.hasPendingCharge() || noCharge.hasNoPendingCharge())
        assertTrue(community { chargeInfo = ChargeInfo(5) }.hasPendingCharge())
        assertTrue(community { chargeInfo = ChargeInfo(0) }.hasNoPendingCharge())

        // Access 0 allows joining, access 1 only with an admin level, and a type 2 community does
        // not allow it.
        assertTrue(community(access = 0).isJoinAllowed())
        assertFalse(community(access = 1).isJoinAllowed())
        assertTrue(community(access = 1, admin = 1).isJoinAllowed())
        assertFalse(community(type = 2).isJoinAllowed())

        // Non-members of an access 2 community, or of a type 1 community with access 1, are
        // subscribers; a member, or a non-member of a type 0 community with access 1, is not.
        assertTrue(community(access = 2).isSubscriberRole())
        assertTrue(community(type = 1, access = 1).isSubscriberRole())
        assertFalse(community(access = 2, member = 1).isSubscriberRole())
        assertFalse(community(access = 1).isSubscriberRole())

        // Follow status 1 or type 2 counts as followed, and a default profile does not.
        assertTrue(community { followStatus = 1 }.isFollowed())
        assertTrue(community(type = 2).isFollowed())
        assertFalse(community().isFollowed())
    }
}
