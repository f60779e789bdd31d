package com.calveren.paisakamao.utils;

public class AccessToken {

    public String getAccessToken() {
        return null;
    }
}
