/*
 * Starts the app's launcher activity under Robolectric while a local update server runs as a
 * separate process, and answers the first permission request with a grant. It then idles the main
 * looper until two dialogs are showing or about five seconds pass, and prints the title and the
 * visible texts of each dialog. printTexts walks each dialog's view tree depth-first.
 */
package com.wc.lxc.duoshanutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start, outside the normal test run: Robolectric stands for Android. It resolves the
 * launcher activity from the manifest, grants what it asks for as a user would, drives it through
 * its start with the update server's stand-in serving stubs/www, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * A shown TextView prints its text, or its hint in brackets when the text is empty. A
     * ViewGroup recurses into its children in order. Other views print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            System.out.println("  " + (text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // The server starts before the activity, so requests sent during setup find it listening.
        // The finally block stops it even if setup throws.
        Process server = UpgradeTest.startServer(new File("stubs/www"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Limiting the intent to this package makes resolveActivity return this app's launcher
            // activity and not another app's.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                    .setup().get();
            // This is null when the activity asked for nothing, as happens when everything was
            // already granted.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // new int[n] holds only zeros, and zero is PERMISSION_GRANTED, so every permission
                // comes back granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // Up to 100 rounds of 50 ms. Idling the main looper runs the HTTP callbacks posted to
            // it.
            for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().size() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + activity.getTitle());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        } finally {
            server.destroy();
        }
    }
}
