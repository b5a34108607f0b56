package com.vk.stories

import android.app.Activity

/** The full-screen story viewer; the stories come in the "stories_containers" extra. */
class StoryViewActivity : Activity()
