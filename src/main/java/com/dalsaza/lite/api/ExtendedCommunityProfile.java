package com.dalsaza.lite.api;

/** A community's page (its id is the negative owner id). */
public class ExtendedCommunityProfile extends ExtendedUserProfile {
}
