package com.vk.dto.stories.model.clickable

import com.vk.dto.stories.model.StickerType
import com.vk.dto.user.UserProfile
import java.io.Serializable

/** A corner of a click area, in story pixels. */
data class ClickablePoint(val x: Int, val y: Int) : Serializable

/** A click area of a story: the outline of a sticker. */
abstract class ClickableSticker(val area: List<ClickablePoint>) : Serializable {
    abstract val type: StickerType
}

class ClickableStickers(val stickers: List<ClickableSticker>?) : Serializable

/** A question sticker; [style] is the colour of its answer bubbles. */
class ClickableQuestion(val question: String, val style: Int, area: List<ClickablePoint>) : ClickableSticker(area) {
    override val type get() = StickerType.QUESTION
}

/** A mention of a user, opened from [ref]. */
class ClickableMention(
    val uid: Int,
    val name: String,
    val ref: String,
    @Transient val profile: UserProfile?,
    val style: MentionStyle?,
    area: List<ClickablePoint>
) : ClickableSticker(area) {
    override val type get() = StickerType.MENTION

    companion object {
        private val MENTION = Regex("""\[(id|club)(\d+)\|([^\]|]+)]""")

        /** "[id1|name]" gives (1, "name"), "[club1|name]" gives (-1, "name"); other text gives null. */
        fun parse(text: String): Pair<Int, String>? {
            val m = MENTION.matchEntire(text.trim()) ?: return null
            val id = m.groupValues[2].toIntOrNull() ?: return null
            return (if (m.groupValues[1] == "club") -id else id) to m.groupValues[3]
        }
    }
}

enum class HashtagStyle { BLUE_GRADIENT, TRANSPARENT }

enum class MentionStyle { RED_GRADIENT, TRANSPARENT }
