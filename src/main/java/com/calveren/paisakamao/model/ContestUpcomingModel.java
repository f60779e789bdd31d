/*
 * Gson model for a contest that has not started, with its fee, prize, table size and recent
 * winning colors. When both success and msg are set it serves as an error reply, which
 * ContestUpcomingResponse checks on the first item.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContestUpcomingModel {

    private int id;
    private String match_fee;
    private String prize;
    private String table_size;
    private List<Integer> last_won_colors;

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

    public String getTable_size() {
        return table_size;
    }

    public List<Integer> getLast_won_colors() {
        return last_won_colors;
    }
}
