package com.vk.dto.photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Photo {
    public int id;
    public int ownerId;
    /** Integer.MIN_VALUE marks a photo that cannot be liked or commented. */
    public int albumId;
    public String accessKey;
    public String text;
    /** -9000 marks a photo without coordinates. */
    public double latitude = -9000;
    public double longitude = -9000;
    public String address;
    public int likes;
    public boolean isLiked;
    public int comments;
    public boolean canComment;
    public int reposts;
    public int tagsCount;
    public ArrayList<PhotoTag> tags;
    public boolean hasGoods;
    /** False while only part of the photo's data has been loaded. */
    public boolean isLoaded = true;

    /** A photo as the API sends it; every request that returns photos parses them here. */
    public static Photo parse(JSONObject json) throws JSONException {
        Photo photo = new Photo();
        photo.id = json.getInt("id");
        photo.ownerId = json.getInt("owner_id");
        photo.accessKey = json.optString("access_key", null);
        photo.text = json.optString("text");
        photo.latitude = json.optDouble("lat", -9000);
        photo.longitude = json.optDouble("long", -9000);
        photo.likes = json.optInt("likes");
        photo.isLiked = json.optInt("user_likes") == 1;
        photo.comments = json.optInt("comments");
        photo.canComment = json.optInt("can_comment") == 1;
        photo.reposts = json.optInt("reposts");
        JSONArray tags = json.optJSONArray("tags");
        photo.tagsCount = tags == null ? 0 : tags.length();
        return photo;
    }
}
