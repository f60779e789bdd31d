/*
 * Gson wrapper for a followers reply: an integer success code and the followers array as
 * FollowersModel items, which is null when the key is absent.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowerResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("followers")
    private List<FollowersModel> followers;

    public int getSuccess() {
        return success;
    }
    public List<FollowersModel> getFollowers() {
        return followers;
    }

}
