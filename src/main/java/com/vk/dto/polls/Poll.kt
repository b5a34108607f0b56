package com.vk.dto.polls

import android.graphics.Bitmap

/** A poll: [endTime] in unix seconds (0: open-ended); a locked poll can no longer be edited. */
class Poll(
    val ownerId: Int,
    val question: String,
    val answers: List<String>,
    val isMultiple: Boolean,
    val endTime: Long,
    val isLocked: Boolean,
    val background: PollBackground?
)

open class PollBackground

/** A two-colour gradient background. */
data class PollGradient(val startColor: Int, val endColor: Int) : PollBackground()

/** A photo background; the sticker draws [blurredBitmap] behind the poll. */
class PhotoPoll(var bitmap: Bitmap? = null, var blurredBitmap: Bitmap? = null) : PollBackground()
