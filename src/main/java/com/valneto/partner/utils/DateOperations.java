/*
 * Formats the current time, in the local zone or in UTC, or the time one minute ahead, as text in
 * one fixed pattern.
 */
package com.valneto.partner.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as "yyyy-MM-dd HH:mm:ss".
 */
public class DateOperations {

    private static SimpleDateFormat format() {
        // A new format per call, since SimpleDateFormat keeps state and is not thread-safe;
        // Locale.ENGLISH keeps the digits the same on every device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static String getCurrentTime() {
        return format().format(new Date());
    }

    public static String getCurrentTimeInUTC() {
        SimpleDateFormat format = format();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getSixtySecAfterCurrentTime() {
        // 60000 ms ahead of now, formatted in the device's zone.
        return format().format(new Date(System.currentTimeMillis() + 60000));
    }
}
