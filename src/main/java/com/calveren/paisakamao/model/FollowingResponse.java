/*
 * Gson wrapper for a following reply: an integer success code and the following array as
 * FollowingModel items, which is null when the key is absent.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowingResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("following")
    private List<FollowingModel> following;

    public int getSuccess() {
        return success;
    }
    public List<FollowingModel> getFollowing() {
        return following;
    }

}
