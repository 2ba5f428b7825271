package com.pelvovik.app.model.notification;

/**
 * The "alert" object of a push message's "aps" payload, read by Gson; only its text is used.
 */
public final class NotificationAlert {

    private String body;

    public final String getBody() {
        return body;
    }
}
