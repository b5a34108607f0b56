package com.vk.dto.stories.model

import com.vk.dto.stories.model.clickable.ClickableStickers
import com.vk.dto.user.UserProfile
import org.json.JSONArray
import java.io.Serializable

/** One story of an owner, with the clickable stickers laid over it. */
class StoryEntry(
    @JvmField val ownerId: Int,
    @JvmField val id: Int,
    @JvmField val clickableStickers: ClickableStickers? = null,
    @JvmField val seen: Boolean = false
) : Serializable

/** The stories of one owner, as the story viewer shows them. */
class StoriesContainer(val uniqueId: String, val stories: List<StoryEntry>) : Serializable {
    fun hasStories(): Boolean = stories.isNotEmpty()

    fun hasNewStories(): Boolean = stories.any { !it.seen }

    companion object {
        /** A page's "stories" (objects with "id" and "seen") as the container of [ownerId]. */
        fun parse(ownerId: Int, a: JSONArray) = StoriesContainer("owner$ownerId",
            List(a.length()) { a.getJSONObject(it).let { s -> StoryEntry(ownerId, s.getInt("id"), seen = s.optInt("seen") == 1) } })
    }
}

/** An answer to a story's question sticker, as its author sees it. */
class StoryQuestionEntry(val trackCode: String?, val answerText: String, val authorId: Int, val author: UserProfile?) {
    fun hasAuthor(): Boolean = author != null
}

/** An answer to share in a new story: what the camera attaches as a question-and-answer sticker. */
data class StoryAnswer(
    val ownerId: Int,
    val storyId: Int,
    val answerText: String,
    val question: String,
    val authorId: Int,
    val author: UserProfile?,
    val style: Int
)

enum class StoryViewAction { QUESTION_SHARE }
