/*
 * Mutable pair of a NotificationAlert and a sound string; the constructor and setters store the
 * given references directly, accepting null, and the getters return them unchanged.
 */
package com.pelvovik.app.model.notification;

public final class NotificationData {

    private NotificationAlert alert;
    private String sound;

    public NotificationData(NotificationAlert alert, String sound) {
        this.alert = alert;
        this.sound = sound;
    }

    public final NotificationAlert getAlert() {
        return alert;
    }

    public final void setAlert(NotificationAlert alert) {
        this.alert = alert;
    }

    public final String getSound() {
        return sound;
    }

    public final void setSound(String sound) {
        this.sound = sound;
    }
}
