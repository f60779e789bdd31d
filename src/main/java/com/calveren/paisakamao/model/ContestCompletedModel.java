/*
 * Gson model for one finished contest row, filled by field name from the server JSON. The same
 * shape also carries an error reply: when both success and msg are present, isError returns true
 * and getMsg gives the message, which ContestCompletedResponse reads from the first list item.
 * Numeric fields missing from the JSON stay zero, and missing strings stay null.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class ContestCompletedModel {

    private String match_fee;
    private String prize;
    private String play_time;
    private int id;
    private int won_color;
    private int is_joined;
    private int win;
    private String winner_name;

    @SerializedName("success")
    private String success;
    @SerializedName("msg")
    private String msg;

    // Check for error response
    public boolean isError() {
        return msg != null && success != null;
    }
    public String getMsg() {
        return msg;
    }
    // Getters for all fields
    public int getId() {
        return id;
    }
    public String getMatch_fee() {
        return match_fee;
    }

    public String getPrize() {
        return prize;
    }

    public String getPlay_time() {
        return play_time;
    }

    public int getWon_color() {
        return won_color;
    }
    public int getIs_joined(){return is_joined;}
    public int getWin() {return win;}
    public String getWinner_name() {return winner_name;}
}
