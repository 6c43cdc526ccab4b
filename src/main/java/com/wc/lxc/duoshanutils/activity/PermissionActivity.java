/*
 * Screen with two buttons that open the system pages for turning on the accessibility service and
 * for allowing drawing over other apps. The buttons are registered through buildClickListener, and
 * click() picks the page by view id. There is no data to load.
 */
package com.wc.lxc.duoshanutils.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.wc.lxc.duoshanutils.R;
import com.wc.lxc.duoshanutils.utils.AccessibilityUtil;

public class PermissionActivity extends BaseActivity {

    @Override
    public int intiLayout() {
        return R.layout.activity_permission;
    }

    @Override
    public void initView() {
        buildClickListener(findViewById(R.id.btn_accessibility), findViewById(R.id.btn_float));
    }

    @Override
    public void initData() {

    }

    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_accessibility:
                startActivity(AccessibilityUtil.getAccessibilitySettingPageIntent(this));
                break;
            case R.id.btn_float:
                // The package: URI opens the overlay setting for this app itself instead of the
                // list of all apps.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                break;
            default:
                break;
        }
    }
}
