package com.pelvovik.app.helpers;

import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;

/**
 * Dates the cloud sends as ISO-8601 text, e.g. "2018-03-04T14:35:20.123Z".
 */
public final class DateHelper {

    private DateHelper() {
    }

    /**
     * Returns null when the text is not an ISO-8601 date-time. Text without an offset is read in
     * the default time zone.
     */
    public static Date parseDate(String date) {
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(date).toDate();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
