/*
 * Models a user profile reply that Gson fills from JSON: a top-level success value and a nested
 * Data object with the user's names, counts, rates and follow state. The outer fields carry no
 * annotation, so their JSON keys are the field names "success" and "data" themselves, and data
 * stays null if the reply lacks it. Data is read-only except for followers, following and
 * is_following, whose setters let a caller update the follow state in memory after a follow or
 * unfollow without reading the profile again.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class UserProfileResponse {
    public int success;
    public Data data;

    public static class Data {
        @SerializedName("user_id")
        private int user_id;

        @SerializedName("full_name")
        private String full_name;

        @SerializedName("profile_img")
        private String profile_img;

        @SerializedName("followers")
        private int followers;

        @SerializedName("tot_played")
        private int tot_played;

        @SerializedName("tot_prize_won")
        private int tot_prize_won;

        /**
         * win_rate is the only fractional field, so a value such as 0.75 is kept whole here, while
         * the int fields need whole numbers in the JSON.
         */
        @SerializedName("win_rate")
        private double win_rate;

        @SerializedName("username")
        private String username;

        @SerializedName("account_created")
        private String account_created;

        @SerializedName("following")
        private int following;

        @SerializedName("is_following")
        private int is_following;

        @SerializedName("skill_score")
        private int skill_score;

        public int getUser_id() {
            return user_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getProfile_img() {
            return profile_img;
        }

        public int getFollowers() {
            return followers;
        }

        /**
         * Changes only this in-memory copy; nothing here sends the new count back to the server.
         */
        public void setFollowers(int followers) {
            this.followers = followers;
        }

        public int getTot_played() {
            return tot_played;
        }

        public int getTot_prize_won() {
            return tot_prize_won;
        }

        public double getWin_rate() {
            return win_rate;
        }

        public String getUsername() {
            return username;
        }

        public String getAccount_created() {
            return account_created;
        }

        public int getFollowing() {
            return following;
        }

        public void setFollowing(int following) {
            this.following = following;
        }

        public int getIs_following() {
            return is_following;
        }

        /**
         * Like the other two setters, this alters only the local object, so a fresh profile read
         * replaces it with the server's value.
         */
        public void setIs_following(int is_following) {
            this.is_following = is_following;
        }

        public int getSkill_score() {
            return skill_score;
        }
    }
}
