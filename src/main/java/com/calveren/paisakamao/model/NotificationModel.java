/*
 * Gson row of a notification. SerializedName binds the camelCase dateCreated to the date_created
 * key. The date stays a raw string and is never parsed here.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("image")
    private String image;

    @SerializedName("title")
    private String title;

    @SerializedName("date_created")
    private String dateCreated;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDateCreated() {
        return dateCreated;
    }
}
