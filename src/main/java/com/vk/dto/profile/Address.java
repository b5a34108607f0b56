package com.vk.dto.profile;

public class Address {
    /** The street address line. */
    public String address;
    public String city;

    public String getCityName() {
        return city;
    }
}
