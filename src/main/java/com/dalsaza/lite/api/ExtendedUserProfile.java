package com.dalsaza.lite.api;

import com.vk.dto.music.MusicTrack;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.user.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

/** A user's (or community's) profile page as the profile screen shows it. */
public class ExtendedUserProfile {
    public UserProfile user = new UserProfile();
    public String firstName, lastName, firstNameAcc, lastNameAcc, nameGen, nameIns;
    public String screenName, domain, photoUrl, status;
    public String city, birthday, site;
    public int adminLevel, groupAccess, groupType;
    public MusicTrack audioStatus;
    public BanInfo banInfo;
    public HashMap<String, Integer> counters = new HashMap<>();
    public boolean feedBanned, hasLiveVideos, hasPodcasts, isFavorite, liveSubscribed, podcastsSubscribed, wallSubscribed;
    public int postponedCount, suggestedCount;
    public ArrayList<StoriesContainer> storiesContainers = new ArrayList<>();
    public boolean banned, blacklisted, canAddWithMessage, canPost, canSeeAllPosts, frozenAccount, closedAccount, hasPhotos, needsAddConfirm;
    /** 0 none, 1 friends, 2 incoming request, 3 outgoing request. */
    public int friendStatus;
    /** "deleted" or "banned" for a deactivated page, else null. */
    public String deactivated;
    public Restriction restriction;

    public int getCounter(String key) {
        Integer value = counters.get(key);
        return value != null ? value : 0;
    }

    public boolean isDeleted() {
        return "deleted".equals(deactivated);
    }

    public boolean isDeactivated() {
        return deactivated != null;
    }

    /** Why the page's content is limited; a positive value still lets parts show. */
    public static class Restriction {
        public int value;
        public String text;
    }

    /** Why the page is blocked. */
    public static class BanInfo {
        public String reason;
    }

    /** Community pages: access (0, 1, 2), the user's membership (0, 5 none; 1, 2 member or invited; 4 request sent) and following. */
    public int accessType, memberStatus, followStatus;
}
