package com.sendbird.syncmanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app.
 */
public class DateUtils {

    /** yyyyMMdd of the time (an order's date). */
    public static String format3Date(long timeInMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(timeInMillis));
    }
}
