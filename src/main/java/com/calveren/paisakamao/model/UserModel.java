/*
 * Gson model whose fields double as JSON keys, so they must stay snake_case. An object parsed from
 * an envelope has only result set; one parsed as a list row has only the flat fields set.
 * Everything else stays null or 0. The row's follow flag and both ids have setters so a row can be
 * updated in place; Result has only getters.
 */
package com.calveren.paisakamao.model;

import java.util.List;

/**
 * Two roles: the envelope of the user and payment endpoints ("result"), and a row of the users
 * list.
 */
public class UserModel {

    /**
     * Null on list rows, such as those inside UsersResponse. Check it before calling get(0).
     */
    private List<Result> result;

    private int id;
    private String full_name;
    private String username;
    private String profile_img;
    /**
     * An int flag; it is 0 when the key is missing.
     */
    private int is_following;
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

    public int getIs_following() {
        return is_following;
    }

    /**
     * Together with the two id setters, this lets a row change locally after a follow action
     * without parsing it again.
     */
    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getFollower_id() {
        return follower_id;
    }

    public void setFollower_id(int follower_id) {
        this.follower_id = follower_id;
    }

    public int getFollowing_id() {
        return following_id;
    }

    public void setFollowing_id(int following_id) {
        this.following_id = following_id;
    }

    /**
     * One result entry. success and msg carry the outcome of the call; the profile fields beside
     * them are null or 0 whenever the server leaves them out.
     */
    public static class Result {
        private int success;
        private String msg;
        private int id;
        private String full_name;
        private String username;
        private String email;
        private String mobile;
        private String country_code;
        private String profile_img;
        /**
         * The balances are whole ints. A JSON value such as 12.5 makes Gson fail the whole reply
         * instead of rounding it.
         */
        private int deposit_bal;
        private int won_bal;
        private int bonus_bal;
        /**
         * is_block and is_active are int flags that read 0 when absent.
         */
        private int is_block;
        private int is_active;

        public int getSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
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

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getProfile_img() {
            return profile_img;
        }

        public int getDeposit_bal() {
            return deposit_bal;
        }

        public int getWon_bal() {
            return won_bal;
        }

        public int getBonus_bal() {
            return bonus_bal;
        }

        public int getIs_block() {
            return is_block;
        }

        public int getIs_active() {
            return is_active;
        }
    }
}
