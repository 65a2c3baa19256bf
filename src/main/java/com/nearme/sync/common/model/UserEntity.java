package com.nearme.sync.common.model;

/**
 * The cloud user's name and avatar ("imagecontent"), as the userinfo request returns them.
 */
public class UserEntity {

    private String username;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
