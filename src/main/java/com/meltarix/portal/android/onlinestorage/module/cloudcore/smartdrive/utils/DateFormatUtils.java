/*
 * Date helpers: a medium-length date in the default locale and time zone for display, and a UTC
 * ISO 8601 timestamp.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static CharSequence formatDate(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /** The time in ISO 8601 form, in UTC, e.g. 2024-05-01T12:30:00.000Z. */
    public static String formatToIsoString(long millis) {
        // A fresh formatter on each call means concurrent callers share no SimpleDateFormat state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
