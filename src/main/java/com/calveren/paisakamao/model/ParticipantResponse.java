/*
 * Holds the participant list that Gson reads from the "result" key of a JSON object; the list
 * stays null when that key is absent.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParticipantResponse {
    @SerializedName("result")
    private List<ParticipantModel> result;

    public List<ParticipantModel> getResult() {
        return result;
    }

    public void setResult(List<ParticipantModel> result) {
        this.result = result;
    }
}
