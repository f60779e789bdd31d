/*
 * Maps one statistics entry from JSON through Gson, keeping the fee, play time and prize as the
 * strings sent, so any arithmetic on them needs parsing first.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class StatisticsModel {

    @SerializedName("id")
    private int id;

    @SerializedName("match_fee")
    private String matchFee;

    @SerializedName("play_time")
    private String playTime;

    @SerializedName("won_prize")
    private String wonPrize;

    /**
     * Stays 0 when the JSON omits "win", since Gson leaves an absent int field at its default.
     */
    @SerializedName("win")
    private int win;

    public int getId() {
        return id;
    }

    public String getMatchFee() {
        return matchFee;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getWonPrize() {
        return wonPrize;
    }

    public int getWin() {
        return win;
    }
}
