/*
 * Gson model parsed in two shapes. As a toggle reply, only result is filled. As a list row, only
 * the flat fields are filled. The other half keeps its defaults: null for strings and lists, 0 for
 * ints.
 */
package com.calveren.paisakamao.model;

import java.util.List;

/**
 * A row of the followers list, and the reply of a follow toggle ("result").
 */
public class FollowersModel {

    /**
     * Null on list rows, so check it before reading the first Result.
     */
    private List<Result> result;

    private int id;
    private String full_name;
    private String username;
    private String profile_img;
    /**
     * An int flag from the server; it is 0 when the key is missing.
     */
    private int is_following_back;
    private int follower_id;
    private int following_id;

    public List<Result> getResult() {
        return result;
    }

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

    /**
     * The only setter, so a row's flag can be changed in place without parsing the row again.
     */
    public void setIs_following_back(int is_following_back) {
        this.is_following_back = is_following_back;
    }

    public int getIs_following_back() {
        return is_following_back;
    }

    public int getFollower_id() {
        return follower_id;
    }

    public int getFollowing_id() {
        return following_id;
    }

    /**
     * success 1 = unfollowed, 2 = followed, anything else is an error told by msg.
     */
    public static class Result {
        /**
         * For example, a reply {"success":2} means followed. A missing key leaves 0, which falls
         * in the error case, so msg should be shown.
         */
        private int success;
        private String msg;

        public int getSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }
}
