/*
 * Handles runtime permission requests through one lazily made instance. chekPermissions stores the
 * caller's listener and requests only the permissions not yet granted. The activity must then pass
 * its onRequestPermissionsResult to this object, which reports either pass or refusal to that
 * listener. Because the listener is a single field, a second check made before the first is
 * answered replaces the first listener.
 */
package com.wc.lxc.duoshanutils.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    /**
     * Answers that carry any other request code are ignored.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * All granted: passPermissons() at once; else the missing ones are requested.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // The listener is stored before the check, so the answer reaches this caller.
        mPermissionsResult = permissionsResult;
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        // If nothing is missing, the listener is called synchronously and no system dialog
        // appears.
        if (mPermissionList.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // An empty result array, which Android gives when the request is cancelled, counts as
        // refusal, and so does any single denied entry.
        boolean hasPermissionDismiss = grantResults.length == 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                hasPermissionDismiss = true;
            }
        }
        if (hasPermissionDismiss) {
            mPermissionsResult.forbitPermissons();
        } else {
            mPermissionsResult.passPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
