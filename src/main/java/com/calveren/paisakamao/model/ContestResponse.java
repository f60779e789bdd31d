/*
 * Gson wrapper that turns the result array into a list of ContestModel, which is null when the key
 * is absent.
 */
package com.calveren.paisakamao.model;

import java.util.List;

public class ContestResponse {

    private List<ContestModel> result;

    public List<ContestModel> getResult() {
        return result;
    }
}
