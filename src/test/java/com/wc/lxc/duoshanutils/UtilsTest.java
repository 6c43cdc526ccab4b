/*
 * Unit tests of the utility classes under Robolectric. Each test sets up its own input. The log
 * tests read the files written on emulated external storage through log(). Tests that call the
 * crash handler's process exit turn that exit into an exception, so the test JVM keeps running.
 * The remaining tests check the return values and listener assignments against expected values,
 * including edge cases such as null, empty or non-JSON input, and unknown keys.
 */
package com.wc.lxc.duoshanutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wc.lxc.duoshanutils.service.MyAccessibilityService;
import com.wc.lxc.duoshanutils.utils.AccessibilityUtil;
import com.wc.lxc.duoshanutils.utils.JokeUtil;
import com.wc.lxc.duoshanutils.utils.LogUtils;
import com.wc.lxc.duoshanutils.utils.MyViewUtils;
import com.wc.lxc.duoshanutils.utils.SharedPrefsUtil;
import com.wc.lxc.duoshanutils.utils.UEHandler;
import com.wc.lxc.duoshanutils.utils.UpgradeApk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a whole file in the logcat folder of external storage as UTF-8.
     */
    private static String log(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "logcat/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsWrittenToTheLogFileAndEndsTheProcess() throws Exception {
        final int[] exitStatus = {-1};
        // This manager allows every permission, but it records the status of any System.exit call
        // and throws instead, so the handler's exit does not stop the test JVM. The finally block
        // removes it again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            new UEHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(log("exception").contains("UEHandler-->>java.lang.IllegalStateException: boom"));
    }

    @Test
    public void logLinesAreAppendedAndTheFileStartsAfreshPastItsLimit() throws Exception {
        // A null message is logged as 'is NULL'. Lines are appended in call order, each ending in
        // a newline and carrying a timestamp, a bracketed number pair and the tag.
        LogUtils.d("TAG", null);
        LogUtils.i("TAG", "second");
        String lines = log("ds_log.log");
        assertTrue(lines.matches("(?s).* \\[\\d+-\\d+\\] TAG-->>'is NULL'\n.* TAG-->>second\n"));

        // 2048001 characters push the file past its size limit. The next call, "after", therefore
        // deletes the file and starts a new one that holds only its own line.
        char[] big = new char[2048001];
        Arrays.fill(big, 'x');
        LogUtils.w("TAG", new String(big));
        LogUtils.e("TAG", "after");
        assertTrue(log("ds_log.log").matches("\\S+ \\S+ TAG-->>after\n"));
    }

    @Test
    public void stringListsAreStoredAndChangedPerKey() {
        // Each key keeps its own list, so writing b leaves a unchanged. Duplicates are kept.
        SharedPrefsUtil.putStrListValue(app, "a", Arrays.asList("x", "y"));
        assertEquals(Arrays.asList("x", "y"), SharedPrefsUtil.getStrListValue(app, "a"));
        SharedPrefsUtil.putStrListValue(app, "b", Arrays.asList("x", "z", "x"));
        assertEquals(Arrays.asList("x", "y"), SharedPrefsUtil.getStrListValue(app, "a"));

        // Only the first "x" in b is replaced. An empty replacement removes the item, and an
        // unknown key still reads as an empty list.
        SharedPrefsUtil.changeListItem(app, "b", "x", "w");
        assertEquals(Arrays.asList("w", "z", "x"), SharedPrefsUtil.getStrListValue(app, "b"));
        SharedPrefsUtil.changeListItem(app, "b", "z", "");
        assertEquals(Arrays.asList("w", "x"), SharedPrefsUtil.getStrListValue(app, "b"));
        SharedPrefsUtil.changeListItem(app, "a", "x", "new");
        assertEquals(Arrays.asList("new", "y"), SharedPrefsUtil.getStrListValue(app, "a"));
        assertEquals(Arrays.asList("w", "x"), SharedPrefsUtil.getStrListValue(app, "b"));
        SharedPrefsUtil.changeListItem(app, "c", "x", "new");
        assertEquals(Collections.emptyList(), SharedPrefsUtil.getStrListValue(app, "c"));
    }

    @Test
    public void jokeIsTheContentOfTheResultAfterAnyPrefix() {
        // The content is read from Result after the cb( prefix. A missing content field or a body
        // that is not JSON gives null.
        assertEquals("笑话", JokeUtil.parseJoke("cb({\"Result\":{\"content\":\"笑话\"}})"));
        assertNull(JokeUtil.parseJoke("{\"Result\":{}}"));
        assertNull(JokeUtil.parseJoke("<html>error</html>"));
    }

    @Test
    public void listenerGoesToTheTopmostClickableViewOfEachBranch() {
        LinearLayout root = new LinearLayout(app);
        Button button = new Button(app);
        LinearLayout group = new LinearLayout(app);
        LinearLayout clickableGroup = new LinearLayout(app);
        clickableGroup.setClickable(true);
        Button inner = new Button(app);
        Button innerOfClickable = new Button(app);
        group.addView(inner);
        clickableGroup.addView(innerOfClickable);
        root.addView(button);
        root.addView(group);
        root.addView(clickableGroup);
        View.OnClickListener listener = view -> {
        };
        MyViewUtils.addListenerToSubView(root, listener);
        assertTrue(shadowOf(button).getOnClickListener() == listener);
        assertTrue(shadowOf(inner).getOnClickListener() == listener);
        assertTrue(shadowOf(clickableGroup).getOnClickListener() == listener);
        assertNull(shadowOf(innerOfClickable).getOnClickListener());

        View.OnTouchListener touch = (view, event) -> false;
        MyViewUtils.addListenerToSubView(innerOfClickable, touch);
        assertTrue(shadowOf(innerOfClickable).getOnTouchListener() == touch);
    }

    @Test
    public void accessibilityIsOnOnlyWithTheServiceListedAndEnabled() {
        // Listing the service is not enough: ACCESSIBILITY_ENABLED must also be 1. Entries are
        // split on ':' and compared ignoring case, so the upper-case entry matches.
        String service = app.getPackageName() + "/" + MyAccessibilityService.class.getName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/x:" + service.toUpperCase());
        assertFalse(AccessibilityUtil.isAccessibilitySettingsOn(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(AccessibilityUtil.isAccessibilitySettingsOn(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/x");
        assertFalse(AccessibilityUtil.isAccessibilitySettingsOn(app));
    }

    @Test
    public void textIsSetOnTheNode() {
        // pasteText runs ACTION_SET_TEXT with the text as the char-sequence argument.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        AccessibilityUtil.pasteText(node, "新群名");
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, (int) shadowOf(node).getPerformedActionsWithArgs().get(0).first);
        assertEquals("新群名", shadowOf(node).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
    }

    @Test
    public void versionsCompareBySegmentsAndTheManifestCodeIsTheCurrentOne() {
        // Numeric segments are compared, so 10 beats 9 and letter prefixes and underscore suffixes
        // are ignored. Equal versions give 1, a shorter version loses to the same one with an
        // extra .0, and null gives 0.
        assertEquals(1, UpgradeApk.compareVersion("V1.10_beta", "1.9"));
        assertEquals(-1, UpgradeApk.compareVersion("1.2", "1.3_test"));
        assertEquals(1, UpgradeApk.compareVersion("1.2", "1.2"));
        assertEquals(-1, UpgradeApk.compareVersion("1.2", "1.2.0"));
        assertEquals(0, UpgradeApk.compareVersion(null, "1.2"));

        // isNew is true for code 1 and for input that is not a number, and false for 2.
        assertTrue(UpgradeApk.isNew(app, "1"));
        assertFalse(UpgradeApk.isNew(app, "2"));
        assertTrue(UpgradeApk.isNew(app, "not a number"));
    }
}
