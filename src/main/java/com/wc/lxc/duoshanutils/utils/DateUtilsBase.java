/*
 * Formats the current date as yyyy-MM-dd in the default locale, with a new formatter on each call.
 */
package com.wc.lxc.duoshanutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilsBase {

    public static String getDateNew() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
