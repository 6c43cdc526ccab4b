/*
 * Keeps the task settings as static fields shared between the screens and the accessibility
 * service, with init() returning all four to their defaults, and launches the target app by its
 * package name.
 */
package com.wc.lxc.duoshanutils;

import android.content.Context;
import android.content.Intent;

/**
 * State of the task that the accessibility service runs in the target app.
 */
public class WX {
    public static final String PACKAGE = "my.maya.android";

    public static int ModeType = 0;
    public static int StartIndex = 0;
    public static boolean IsRegetContacts = false;
    public static String ExcludeContactsStr = "";

    public static void init() {
        ModeType = 0;
        StartIndex = 0;
        IsRegetContacts = false;
        ExcludeContactsStr = "";
    }

    public static void openWChart(Context context) {
        // This is null when the package is missing or has no launcher activity, and then nothing
        // starts. NEW_TASK lets a non-activity context start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
