package com.vk.dto.photo;

/** A tag on a photo; the photo only holds a list of them. */
public class PhotoTag {
    /** The tagged person's name. */
    public String name;
}
