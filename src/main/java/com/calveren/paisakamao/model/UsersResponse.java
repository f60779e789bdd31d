/*
 * Envelope of the users list. Each users entry parses as a UserModel row, so its result is null.
 * success is 0 and users is null when those keys are missing.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("users")
    private List<UserModel> users;

    public int getSuccess() {
        return success;
    }

    public List<UserModel> getUsers() {
        return users;
    }
}
