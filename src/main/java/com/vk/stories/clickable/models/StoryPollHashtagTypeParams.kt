package com.vk.stories.clickable.models

import com.vk.dto.polls.Poll

/** What a story poll sticker shows. */
class StoryPollHashtagTypeParams(val poll: Poll)
