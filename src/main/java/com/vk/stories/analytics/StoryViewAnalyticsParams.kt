package com.vk.stories.analytics

/** Where the story viewer was opened from, sent with its statistics. */
class StoryViewAnalyticsParams(val ref: String?)
