package com.wc.lxc.duoshanutils.utils;

import android.util.Log;

public class LogL {

    /**
     * Every message goes to logcat under this one tag.
     */
    private static final String TAG = "AccessibilityService";

    public static void d(String logMsg) {
        Log.d(TAG, logMsg);
    }

    /**
     * Discards its message; only d() produces output.
     */
    public static void e(String logMsg) {
    }
}
