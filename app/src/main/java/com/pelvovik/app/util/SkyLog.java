/*
 * Reports exceptions through SplunkEventLogger; other Throwables, such as Errors, are not sent,
 * yet the method still returns Log.ERROR.
 */
package com.pelvovik.app.util;

import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger;

public class SkyLog
{
    public static int logException(String tag, Throwable tr) {
        if (tr instanceof Exception) {
            SplunkEventLogger logger = new SplunkEventLogger();
            logger.logException(tag, (Exception) tr);
        }
        return android.util.Log.ERROR;
    }
}
