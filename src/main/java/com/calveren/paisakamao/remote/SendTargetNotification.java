/*
 * Sends one push message to a single device, addressed by its FCM registration token, by POSTing
 * an FCM HTTP v1 request through Volley. sendNotification gets a bearer token from AccessToken,
 * lazily creates the queue shared by all instances, builds the same nested message JSON as the
 * topic sender but keyed by "token", and queues it. Success is silent; only failures show a toast.
 */
package com.calveren.paisakamao.remote;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calveren.paisakamao.utils.AccessToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTargetNotification {
    private static RequestQueue requestQueue;
    private final Context context;
    private final String userFCMToken;
    private final String title;
    private final String body;
    private final String storyId;
    private final String clickAction;
    /**
     * Starts empty and is set inside sendNotification just before the request is built, so it
     * holds the URL only once a send has started.
     */
    private String postUrl = "";

    public SendTargetNotification(String userFCMToken, String title, String body, String storyId, String clickAction, Context context) {
        this.userFCMToken = userFCMToken;
        this.title = title;
        this.body = body;
        this.storyId = storyId;
        this.clickAction = clickAction;
        this.context = context;
    }

    public void sendNotification() {
        AccessToken accessToken = new AccessToken();
        String accessKey = accessToken.getAccessToken();
        // One queue, and so one set of dispatcher threads, serves every send of this kind.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        JSONObject mainObject = new JSONObject();
        try {
            JSONObject notificationObject = new JSONObject();
            notificationObject.put("title", this.title);
            notificationObject.put("body", this.body);

            JSONObject dataObject = new JSONObject();
            dataObject.put("story_id", this.storyId);

            JSONObject notificationNestedObject = new JSONObject();
            notificationNestedObject.put("click_action", this.clickAction);

            JSONObject androidObject = new JSONObject();
            androidObject.put("notification", notificationNestedObject);

            JSONObject messageObject = new JSONObject();
            // Unlike the topic sender, the message is addressed by "token", so FCM delivers it to
            // that one registration only.
            messageObject.put("token", this.userFCMToken);
            messageObject.put("notification", notificationObject);
            messageObject.put("data", dataObject);
            messageObject.put("android", androidObject);

            mainObject.put("message", messageObject);

            postUrl = "https://fcm.googleapis.com/v1/projects/your-target-project-id/messages:send";

            // The success callback is empty, so a delivered request gives the user no feedback and
            // the reply body is dropped.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, postUrl, mainObject,
                    response -> {
                    }, error -> {
                        Toast.makeText(this.context, "Error", Toast.LENGTH_SHORT).show();
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> header = new HashMap<>();
                    // The access key captured before the request was built goes into the headers
                    // of every attempt.
                    header.put("Authorization", "Bearer " + accessKey);
                    header.put("Content-Type", "application/json; UTF-8");
                    return header;
                }
            };

            requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            // A failure while building the JSON toasts its message and queues nothing.
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
