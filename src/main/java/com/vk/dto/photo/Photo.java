package com.vk.dto.photo;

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
}
