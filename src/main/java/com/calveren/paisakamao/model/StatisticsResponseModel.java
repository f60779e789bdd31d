/*
 * Wraps a statistics reply: an integer "success" value beside the list of StatisticsModel entries,
 * which is null if "statistics" is missing.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsResponseModel {

    @SerializedName("success")
    private int success;

    @SerializedName("statistics")
    private List<StatisticsModel> statistics;

    public int getSuccess() {
        return success;
    }

    public List<StatisticsModel> getStatistics() {
        return statistics;
    }
}
