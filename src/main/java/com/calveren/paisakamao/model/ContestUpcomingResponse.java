package com.calveren.paisakamao.model;

import java.util.List;

public class ContestUpcomingResponse {

    private List<ContestUpcomingModel> result;

    public List<ContestUpcomingModel> getResult() {
        return result;
    }

    // Method to safely check for error response
    public boolean isErrorResponse() {
        // Only the first element is checked. A null or empty result is not an error.
        return result != null && !result.isEmpty() && result.get(0).isError();
    }

    // Method to get the error message (if any)
    public String getErrorMsg() {
        if (isErrorResponse()) {
            return result.get(0).getMsg();
        }
        return null;
    }
}
