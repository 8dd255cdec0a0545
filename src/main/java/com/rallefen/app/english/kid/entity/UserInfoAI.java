package com.rallefen.app.english.kid.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The "user" object of the "create_userai" answer.
 */
public class UserInfoAI {

    @SerializedName("userName")
    private String userName;

    public String getUserName() {
        return userName;
    }
}
