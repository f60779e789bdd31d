/*
 * Gson row of one payment mode inside PaymentModeResponse. SerializedName maps each snake_case key
 * to a camelCase field, so the Java names can change but the annotation strings must match the
 * server's keys. All fields are read-only and null when their key is absent. The label values
 * arrive as plain strings and are not checked.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class PaymentModeModel {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("account_name")
    private String accountName;

    @SerializedName("account_number")
    private String accountNumber;

    @SerializedName("label_trans_no")
    private String labelTransNo;

    @SerializedName("label_trans_proof")
    private String labelTransProof;

    @SerializedName("label_trans_amt")
    private String labelTransAmt;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLabelTransNo() {
        return labelTransNo;
    }

    public String getLabelTransProof() {
        return labelTransProof;
    }

    public String getLabelTransAmt() {
        return labelTransAmt;
    }
}
