/*
 * Robolectric tests that drive GroupNameModifyActivity and PermissionActivity by clicking their
 * views and reading back what they leave behind: SharedPrefsUtil values, static fields of WX,
 * started intents, toasts, dialogs and windows. setUp registers a launchable activity for
 * WX.PACKAGE before each test. screen() builds every activity the tests use. readyToStart() writes
 * the accessibility and overlay state before the screen is built, so a test sets the permission
 * case first and only then clicks start.
 */
package com.wc.lxc.duoshanutils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.wc.lxc.duoshanutils.R;
import com.wc.lxc.duoshanutils.WX;
import com.wc.lxc.duoshanutils.activity.BaseActivity;
import com.wc.lxc.duoshanutils.activity.GroupNameModifyActivity;
import com.wc.lxc.duoshanutils.activity.PermissionActivity;
import com.wc.lxc.duoshanutils.utils.SharedPrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The settings, the task start, the permission screen, the floating window and the tutorial, behind the
 * activation gate: the screens' own initView() and onClick() are called directly.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Component that every successful start is checked against; setUp makes it exist in the
     * package manager.
     */
    private final ComponentName target = new ComponentName(WX.PACKAGE, WX.PACKAGE + ".Main");

    @Before
    public void setUp() throws Exception {
        // Grants every permission in BaseActivity.permissions up front, so the screens see them as
        // already held.
        shadowOf(app).grantPermissions(BaseActivity.permissions);
        // Registering the target with a MAIN/LAUNCHER filter lets a launcher query for WX.PACKAGE
        // find it; without this no launch intent for the target could be resolved.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, launcher);
    }

    /**
     * Runs the activity's lifecycle through setupActivity, then calls initView and initData on the
     * result before handing it back.
     */
    private <T extends BaseActivity> T screen(Class<T> type) {
        T activity = Robolectric.setupActivity(type);
        activity.initView();
        activity.initData();
        return activity;
    }

    /**
     * serviceOn only switches ACCESSIBILITY_ENABLED between 1 and 0; the enabled-services list
     * names this app's MyAccessibilityService either way.
     */
    private GroupNameModifyActivity readyToStart(boolean serviceOn, boolean overlay, String name) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, serviceOn ? 1 : 0);
        // The list is colon-separated and the service comes second, so a check has to look past
        // the first entry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/x:" + app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        ShadowSettings.setCanDrawOverlays(overlay);
        GroupNameModifyActivity activity = screen(GroupNameModifyActivity.class);
        ((EditText) activity.findViewById(R.id.et_new_name)).setText(name);
        return activity;
    }

    private static void clickStart(BaseActivity activity) {
        // Hands the start button to onClick, as a tap on it would.
        activity.onClick(activity.findViewById(R.id.btn_start_wechat));
    }

    private void assertTargetStarted(BaseActivity activity) {
        // getNextStartedActivity removes the oldest recorded intent, so each call consumes one
        // start.
        assertEquals(target, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsAreSavedAndRestored() {
        GroupNameModifyActivity activity = screen(GroupNameModifyActivity.class);
        ((RadioButton) activity.findViewById(R.id.rb_three)).setChecked(true);
        // Checking a radio button saves the type at once: rb_three stores 2 and rb_four stores 3.
        assertEquals(2, SharedPrefsUtil.getInt(app, "modify_group_type"));
        ((RadioButton) activity.findViewById(R.id.rb_four)).setChecked(true);
        assertEquals(3, SharedPrefsUtil.getInt(app, "modify_group_type"));
        ((EditText) activity.findViewById(R.id.et_new_name)).setText("群一");

        GroupNameModifyActivity reopened = screen(GroupNameModifyActivity.class);
        assertTrue(((RadioButton) reopened.findViewById(R.id.rb_four)).isChecked());
        assertEquals("群一", ((EditText) reopened.findViewById(R.id.et_new_name)).getText().toString());
        // With rb_four restored, the reopened screen shows et_sp_exclude_str disabled.
        assertEquals(false, reopened.findViewById(R.id.et_sp_exclude_str).isEnabled());
    }

    @Test
    public void startWithoutServiceOrOverlayOpensThePermissionScreen() {
        // Two cases: service off with overlay granted, then service on with overlay denied; either
        // missing grant must lead to PermissionActivity.
        for (boolean serviceOn : new boolean[]{false, true}) {
            GroupNameModifyActivity activity = readyToStart(serviceOn, !serviceOn, "群一");
            clickStart(activity);
            assertEquals(PermissionActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void startWithAnEmptyNameAsksForOne() {
        // Both grants are present, so the empty name alone is what stops the start: a toast
        // appears and no activity is launched.
        GroupNameModifyActivity activity = readyToStart(true, true, "");
        clickStart(activity);
        assertEquals("新输入新名字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullStartShowsTheFloatingWindowThatDrivesTheService() {
        GroupNameModifyActivity activity = readyToStart(true, true, "群一");
        ((CheckBox) activity.findViewById(R.id.cb_update_contacts)).setChecked(true);
        clickStart(activity);
        // A start with mode 10 and the checked contacts box writes these globals on WX before the
        // target is launched.
        assertEquals(10, WX.ModeType);
        assertTrue(WX.IsRegetContacts);
        assertEquals("僵尸粉|僵粉|需验证|拉黑", WX.ExcludeContactsStr);
        assertTargetStarted(activity);

        View window = null;
        // Keeps the last window-manager view that contains float_start, which is the floating
        // window the start added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.float_start) != null) {
                window = view;
            }
        }
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // The service is connected before any floating button is clicked, so the clicks act on a
        // live instance.
        service.onServiceConnected();
        window.findViewById(R.id.float_start).performClick();
        assertTrue(service.running);
        window.findViewById(R.id.float_stop).performClick();
        assertEquals(false, service.running);
        window.findViewById(R.id.float_continue).performClick();
        assertTrue(service.running);
        window.findViewById(R.id.float_back).performClick();
        // The back button performs GLOBAL_ACTION_BACK, read as the first global action the shadow
        // recorded.
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void anUnfinishedTaskIsRestartedOrContinued() {
        GroupNameModifyActivity activity = readyToStart(true, true, "群一");
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The prefs are re-seeded on every pass under the mode-10 keys, so the resume dialog
            // appears on each click.
            SharedPrefsUtil.putString(app, "10_LAST_TASK", "群一");
            SharedPrefsUtil.putString(app, "10_LAST_TASK_ID", "7");
            clickStart(activity);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("检测到上次未完成该任务, 是否继续？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(answer).performClick();
            // Idling the main looper runs work posted by the button click before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // Going by the assertions, the positive button leaves the saved id empty, the negative
            // keeps 7, and StartIndex is 0 either way.
            String kept = answer == DialogInterface.BUTTON_POSITIVE ? "" : "7";
            assertEquals(kept, SharedPrefsUtil.getString(app, "10_LAST_TASK_ID", null));
            assertEquals(0, WX.StartIndex);
            assertTargetStarted(activity);
        }
    }

    @Test
    public void tutorialOpensTheHelpPageOfTheScreenOnly() {
        GroupNameModifyActivity activity = screen(GroupNameModifyActivity.class);
        // The tutorial view starts an ACTION_VIEW intent for this screen's help page.
        activity.onClick(activity.findViewById(R.id.start_webview));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://updates.example/test/help_group_modify.html", help.getDataString());

        PermissionActivity noHelp = screen(PermissionActivity.class);
        // A plain View given the start_webview id is passed to onClick; PermissionActivity starts
        // nothing for it.
        View button = new View(noHelp);
        button.setId(R.id.start_webview);
        noHelp.onClick(button);
        assertNull(shadowOf(noHelp).getNextStartedActivity());
    }

    @Test
    public void permissionScreenOpensBothSettingsPages() {
        PermissionActivity activity = screen(PermissionActivity.class);
        activity.findViewById(R.id.btn_accessibility).performClick();
        // The accessibility button opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_float).performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request carries a package: URI naming this app, which points the settings
        // page at it.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    }
}
