package com.wc.lxc.duoshanutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MyConfig {

    /**
     * The help page of a screen, or null for a screen with no url type.
     */
    public static Intent getUrlIntent(Context context, String type) {
        if (type == null) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.example/test/help_" + type + ".html"));
    }
}
