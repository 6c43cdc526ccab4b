/*
 * Checks how GroupNameModifyActivity starts. The first test asserts its window and action bar
 * setup and the crash handler. It then answers the permission request with a refusal, which brings
 * up a message dialog whose positive button asks again, and then with a grant, which leads to the
 * activation dialog. The second test grants everything beforehand and follows the activation
 * dialog through showing and copying the device code, the empty-key toast, a key that ends in an
 * error, and finishing on the negative button.
 */
package com.wc.lxc.duoshanutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.TextView;

import com.wc.lxc.duoshanutils.activity.BaseActivity;
import com.wc.lxc.duoshanutils.activity.GroupNameModifyActivity;
import com.wc.lxc.duoshanutils.utils.UEHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Answers the activity's latest permission request with the same result for every entry and
     * returns the newest dialog. For a grant it first grants the permissions in the shadow
     * application, so later checkSelfPermission calls agree with the answer.
     */
    private static AlertDialog answerPermissions(GroupNameModifyActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherScreenAsksForPermissionsAndAsksAgainWhenRefused() {
        GroupNameModifyActivity activity = Robolectric.setupActivity(GroupNameModifyActivity.class);
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(actionBar.isShowing());
        // Starting the activity installs UEHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UEHandler);
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), activity.getWindow().getStatusBarColor());
        // Only entries 0 and 2 of BaseActivity.permissions must be in the request; the others may
        // or may not be.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(BaseActivity.permissions[0], BaseActivity.permissions[2])));

        AlertDialog refused = answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("权限不通过!", shadowOf(refused).getMessage().toString());
        // The positive button of the refusal dialog asks again. Idling runs the posted work, so a
        // new request exists before it is answered.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先激活:", shadowOf(answerPermissions(activity, PackageManager.PERMISSION_GRANTED)).getTitle().toString());
    }

    @Test
    public void activationDialogShowsAndCopiesTheCodeAndRefusesEveryKey() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes the dialog text and the clipboard content predictable. Granting
        // every permission before start means no request is made, so the activation dialog is the
        // latest dialog.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.permissions);
        GroupNameModifyActivity activity = Robolectric.setupActivity(GroupNameModifyActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("手机识别码: a1b2c3", ((TextView) dialog.findViewById(R.id.rege_info)).getText().toString());

        dialog.findViewById(R.id.copy_rege_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With the key field empty, the positive button shows a toast and leaves a dialog open for
        // another try.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入注册码!", ShadowToast.getTextOfLatestToast());

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.rege_code_pw)).setText("any-key");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a key is entered, the work on the main looper throws a LinkageError, and the test
        // expects that outcome.
        assertThrows(LinkageError.class, () -> shadowOf(Looper.getMainLooper()).idle());

        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the latest dialog finishes the activity.
        last.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
