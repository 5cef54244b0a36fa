/*
 * Plain holder of a logged-in user's data as the server and Gson fill it; only nickname and avatar
 * can be changed afterwards, while uid, token and username are read-only.
 */
package com.galromex.bull.bean;

/**
 * 用户
 */
public class User {
    private int uid;
    private String token;
    // 用户名（手机号） the mobile number
    private String username;
    private String nickname;
    // 头像地址 avatar address
    private String avatar;

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
