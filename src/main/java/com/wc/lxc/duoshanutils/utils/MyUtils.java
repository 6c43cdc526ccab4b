package com.wc.lxc.duoshanutils.utils;

import android.content.Context;
import android.provider.Settings;

public class MyUtils {

    /**
     * The device's code shown in the activation dialog: its ANDROID_ID.
     */
    public static String getRegeCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
