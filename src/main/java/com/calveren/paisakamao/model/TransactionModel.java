/*
 * Maps one transaction from JSON through Gson; amount and date stay as the strings sent, while
 * type and status are bare integer codes for the caller to interpret.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class TransactionModel {

    /**
     * The explicit 0 initializers equal Java's defaults, so a missing key leaves 0 either way.
     */
    @SerializedName("id")
    private int id = 0;

    @SerializedName("amount")
    private String amount;

    @SerializedName("remark")
    private String remark;

    @SerializedName("type")
    private int type = 0 ;

    @SerializedName("status")
    private int status= 0 ;

    @SerializedName("date_created")
    private String date_created;

    public int getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getDate_created() {
        return date_created;
    }
}
