/*
 * Gson model for one contest entry, mapping snake_case JSON keys to camelCase fields through
 * SerializedName. Besides the contest figures it can hold a nested result list, whose items carry
 * a message, a success code, timing numbers and winner numbers. Missing numbers read as zero and
 * missing strings or lists as null, so callers check getResult before indexing it.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContestModel {

    @SerializedName("id")
    private int id;

    @SerializedName("match_fee")
    private String matchFee;

    @SerializedName("prize")
    private String prize;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("won_color")
    private int wonColor;

    @SerializedName("is_joined")
    private int isJoined;

    @SerializedName("win")
    private int win;

    @SerializedName("winner_name")
    private String winnerName;

    @SerializedName("result")
    private List<Result> result;

    // Getters
    public int getId() { return id; }
    public String getMatchFee() { return matchFee; }
    public String getPrize() { return prize; }
    public String getStartTime() { return startTime; }
    public int getWonColor() { return wonColor; }
    public int getIsJoined() { return isJoined; }
    public int getWin() { return win; }
    public String getWinnerName() { return winnerName; }
    public List<Result> getResult() { return result; }

    // Inner class for "result"
    public static class Result {

        /**
         * success is an int here, unlike the String success of the top-level models, so a
         * non-numeric JSON value fails the whole parse instead of being read as text.
         */
        @SerializedName("msg")
        private String msg;

        @SerializedName("success")
        private int success;

        @SerializedName("current_time")
        private int currentTime;

        @SerializedName("play_time")
        private int playTime;

        @SerializedName("winner_id")
        private int winnerId;

        @SerializedName("won_color")
        private int wonColor;

        // Getters
        public String getMsg() { return msg; }
        public int getSuccess() { return success; }
        public int getCurrentTime() { return currentTime; }
        public int getPlayTime() { return playTime; }
        public int getWinnerId() { return winnerId; }
        public int getWonColor() { return wonColor; }
    }
}
