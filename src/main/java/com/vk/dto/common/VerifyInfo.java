package com.vk.dto.common;

/** The verification mark of a profile. */
public class VerifyInfo {
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
