package com.dalsaza.lite.attachments

import com.vk.dto.polls.Poll

/**
 * Holds a Poll; unlike the other attachments, it implements no interface.
 */
class PollAttachment(val poll: Poll)
