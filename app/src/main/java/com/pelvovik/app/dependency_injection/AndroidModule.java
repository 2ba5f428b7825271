/*
 * Looks up Android framework services from the Application for the provider factories. Three
 * static methods cast the result of getSystemService to the service's class, and one returns the
 * process-wide LocalBroadcastManager. Each call repeats the lookup, and nothing is cached here.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Module that provides all dependencies from the Android framework.
 */
@SuppressWarnings("unused")
public class AndroidModule {

    //region component initialization code

    static InputMethodManager getInputMethodManager(Application application) {
        // The cast must match the class registered for the service name, or it throws
        // ClassCastException.
        return (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    static NotificationManager getNotificationManager(Application application) {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static DownloadManager getDownloadManager(Application application) {
        return (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    static LocalBroadcastManager getLocalBroadcastManager(Application application){
        // LocalBroadcastManager is not a system service, and getInstance keeps one instance for
        // the whole process.
        return LocalBroadcastManager.getInstance(application);
    }

    //endregion

}
