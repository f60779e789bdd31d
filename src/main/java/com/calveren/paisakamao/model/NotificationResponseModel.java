/*
 * Gson wrapper for a notification reply: an integer success code, and the singular JSON key
 * notification mapped to the notifications list of NotificationModel items, which is null when
 * absent.
 */
package com.calveren.paisakamao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponseModel {

    @SerializedName("success")
    private int success;

    @SerializedName("notification")
    private List<NotificationModel> notifications;

    public int getSuccess() {
        return success;
    }

    public List<NotificationModel> getNotifications() {
        return notifications;
    }

}
