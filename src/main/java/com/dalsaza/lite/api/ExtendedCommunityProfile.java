/*
 * Extends the user profile page with fields only communities have: addresses, cover, header
 * buttons, a call-to-action and a pending charge. Its getters return these public fields, or
 * inherited ones, directly, so they show whatever was last assigned. Of the three nested holders,
 * ButtonsSettings and ChargeInfo are immutable, while CallToAction keeps a settable url.
 */
package com.dalsaza.lite.api;

import com.vk.dto.profile.Address;
import com.vk.dto.user.UserProfile;

import java.util.ArrayList;

/** A community's page (its id is the negative owner id). */
public class ExtendedCommunityProfile extends ExtendedUserProfile {
    public Address mainAddress;
    public int addressesCount;
    public boolean hasPhoto, canMessage;
    public String coverUrl, description, locationText;
    /**
     * Starts as an empty list, not null, so callers can iterate it without a check.
     */
    public ArrayList<String> liveCovers = new ArrayList<>();
    public long eventStartTime, eventEndTime;
    public ButtonsSettings buttonsSettings;
    public CallToAction callToAction;
    public ChargeInfo chargeInfo;

    /** The page's owner (the same object as user). */
    public UserProfile getProfile() {
        return user;
    }

    public boolean hasCover() {
        // Only a null coverUrl means there is no cover; liveCovers plays no part here.
        return coverUrl != null;
    }

    public boolean isBanned() {
        // Banned means the inherited banInfo is set, whatever its reason text says.
        return banInfo != null;
    }

    public Address getAddress() {
        return mainAddress;
    }

    public int getAddressesCount() {
        return addressesCount;
    }

    public ButtonsSettings getButtonsSettings() {
        return buttonsSettings;
    }

    public CallToAction getCallToAction() {
        return callToAction;
    }

    /** Which header buttons the community shows. */
    public static class ButtonsSettings {
        /**
         * Both flags are final, so changing which buttons show takes a new ButtonsSettings.
         */
        private final boolean message, action;

        public ButtonsSettings(boolean message, boolean action) {
            this.message = message;
            this.action = action;
        }

        public boolean isMessageButtonVisible() {
            return message;
        }

        public boolean isActionButtonVisible() {
            return action;
        }
    }

    /** The community's own button; action type -1 means none. */
    public static class CallToAction {
        private final int actionType;
        private final String buttonText;
        /** The link the button opens. */
        public String url;

        public CallToAction(int actionType, String buttonText) {
            this.actionType = actionType;
            this.buttonText = buttonText;
        }

        public int getActionType() {
            return actionType;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /** A payment the community waits for. */
    public static class ChargeInfo {
        public final int amount;

        public ChargeInfo(int amount) {
            this.amount = amount;
        }
    }
}
