/*
 * Gson model for a contest in progress, read by field name from snake_case JSON keys. It describes
 * two participants side by side through parallel parti1_ and parti2_ fields for id, color, status,
 * name and picture. It also holds the contest's fee, prize, timing and table details, and a list
 * of recent winning colors. An item with both success and msg set marks an error reply, and
 * ContestOngoingResponse checks only the first item for this.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContestOngoingModel {

    private int id;
    private String match_fee;
    private String prize;
    private String start_time;
    private int play_time;
    private int parti1_color;
    private int parti2_color;
    private int is_joined;
    private int parti1_id;
    private int parti2_id;

    private int parti1_status;
    private int parti2_status;
    private String parti1_name;
    private String parti1_pic;
    private String parti2_name;
    private String parti2_pic;
    private int current_time;
    private int type;
    /**
     * table_joined is text while table_size is an int, so a non-numeric table_size in the JSON
     * fails the parse.
     */
    private String table_joined;
    private int table_size;

    /**
     * Null when the key is absent; a JSON null inside the array stays a null Integer element.
     */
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
    public int getTable_size() {
        return table_size;
    }

    public int getType() {
        return type;
    }

    public int getPlay_time() {
        return play_time;
    }

    public String getStart_time() {
        return start_time;
    }


    public int getParti1_color() {
        return parti1_color;
    }

    public int getParti2_color() {
        return parti2_color;
    }

    public int getIs_joined() {
        return is_joined;
    }
    public String getTable_joined() {
        return table_joined;
    }

    public int getParti1_id() {
        return parti1_id;
    }

    public int getParti2_id() {
        return parti2_id;
    }

    public int getParti1_status() {
        return parti1_status;
    }

    public int getParti2_status() {
        return parti2_status;
    }

    public String getParti1_name() {
        return parti1_name;
    }

    public String getParti1_pic() {
        return parti1_pic;
    }

    public String getParti2_name() {
        return parti2_name;
    }

    public String getParti2_pic() {
        return parti2_pic;
    }
    public int getCurrent_time() {return current_time;}
    public List<Integer> getLast_won_colors() {
        return last_won_colors;
    }


}
