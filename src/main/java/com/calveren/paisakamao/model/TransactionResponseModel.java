/*
 * Wraps a transaction reply: "success" stays 0 when absent, and the "transaction" list is null,
 * not empty, when that key is missing.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionResponseModel {

    @SerializedName("success")
    private int success = 0;

    @SerializedName("transaction")
    private List<TransactionModel> transaction;

    public int getSuccess() {
        return success;
    }

    public List<TransactionModel> getTransaction() {
        return transaction;
    }
}
