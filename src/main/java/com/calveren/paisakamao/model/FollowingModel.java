/*
 * Gson row of a following list, with field names that are the JSON keys. Only is_following has a
 * setter, so a row's follow state can change locally while ids and names stay as parsed.
 */
package com.calveren.paisakamao.model;

public class FollowingModel {

    private int id;
    private String full_name;
    private String username;
    private String profile_img;
    /**
     * An int flag that is 0 when the key is missing.
     */
    private int is_following;
    private int follower_id;
    private int following_id;

    public int getId() {
        return id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getFollower_id() {
        return follower_id;
    }

    public int getFollowing_id() {
        return following_id;
    }
}
