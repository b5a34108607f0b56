package api.methods.stories.hashtags

import com.vk.api.base.ApiRequest
import com.vk.stories.clickable.models.StoryHashtagSearchResult
import org.json.JSONObject

/** The most used story hashtags that start with [text] (a leading "#" is optional). */
class StoryHashtagTopGet(text: String) : ApiRequest<StoryHashtagSearchResult>("stories.getHashtagTop") {
    init {
        param("q", text)
    }

    override fun parse(r: JSONObject): StoryHashtagSearchResult {
        val items = r.getJSONObject("response").getJSONArray("items")
        return StoryHashtagSearchResult(List(items.length()) { items.getString(it) })
    }
}
