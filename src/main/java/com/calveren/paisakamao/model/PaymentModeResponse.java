/*
 * Envelope of the payment-mode reply. success is 0 and paymentModes is null when their keys are
 * absent, so check both before use.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentModeResponse {

    @SerializedName("success")
    private int success;

    @SerializedName("payment_mode")
    private List<PaymentModeModel> paymentModes;

    public int getSuccess() {
        return success;
    }

    public List<PaymentModeModel> getPaymentModes() {
        return paymentModes;
    }
}
