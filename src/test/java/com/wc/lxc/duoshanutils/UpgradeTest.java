/*
 * Tests self-update and target-version match data against a local HTTPS update server, run as a
 * separate JVM process that the class starts once and stops at the end. The server serves the
 * parent of target/www/test. Each test writes the files it needs there through serve, after setUp
 * has emptied the folder, granted every permission and installed the target package as version
 * 9.9.9. Responses arrive on the main looper, so await polls while idling it. AppStart reuses
 * startServer(File) with another root.
 */
package com.wc.lxc.duoshanutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.wc.lxc.duoshanutils.activity.BaseActivity;
import com.wc.lxc.duoshanutils.activity.GroupNameModifyActivity;
import com.wc.lxc.duoshanutils.utils.DateUtilsBase;
import com.wc.lxc.duoshanutils.utils.SharedPrefsUtil;
import com.wc.lxc.duoshanutils.utils.UpgradeApk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Self-update and the target-app version match against the update server's stand-in, which serves target/www.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Folder that holds the served files. The server's root is its parent, so these files sit
     * under the test path the app requests.
     */
    private static final File WWW = new File("target/www/test");
    private static Process server;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the update server's stand-in in a JVM of its own, serving root, and waits until it listens.
     */
    static Process startServer(File root) throws Exception {
        // Launches the server's source file directly with this JVM's java executable and passes on
        // this JVM's trust store settings. The server's output is merged into this process's
        // console.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "stubs/server/UpdateServer.java", root.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // Tries a TCP connection to local port 443 up to 100 times, 100 ms apart, for about ten
        // seconds. If the port never opens, the process is returned anyway and the failure only
        // shows later as failed requests.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                break;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        return process;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = startServer(WWW.getParentFile());
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // listFiles returns null while the folder does not exist yet, and then there is nothing to
        // delete. Clearing it stops one test's files from being served to another.
        for (File file : WWW.listFiles() == null ? new File[0] : WWW.listFiles()) {
            file.delete();
        }
        shadowOf(app).grantPermissions(BaseActivity.permissions);
        // The installed target package gives the app version name 9.9.9, which the third test
        // expects in DS.versionName, so match data is cached under the key 9.9.9.
        PackageInfo target = new PackageInfo();
        target.packageName = WX.PACKAGE;
        target.versionName = "9.9.9";
        shadowOf(app.getPackageManager()).installPackage(target);
    }

    private static void serve(String name, String body) throws Exception {
        WWW.mkdirs();
        Files.write(new File(WWW, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the update descriptor: a JSON object wrapped in cb(...), with versionCode and
     * update_id_ind as strings and the APK named ds.apk.
     */
    private static void serveUpdate(int versionCode, String updateId) throws Exception {
        serve("upgrade_ds_km.cf", "cb({\"versionCode\":\"" + versionCode + "\",\"apkName\":\"ds.apk\",\"apkPath\":\"\","
                + "\"info\":\"更稳定\",\"update_id_ind\":\"" + updateId + "\"})");
    }

    /**
     * Up to 300 rounds of 50 ms, about fifteen seconds, idling the main looper each time so posted
     * callbacks run. The test fails if the condition is still false after that.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * This is false whenever the latest dialog has some other title, including when no dialog has
     * been shown.
     */
    private static boolean updateDialogShown() {
        return ShadowDialog.getLatestDialog() != null
                && "检测有版本更新, 是否立即更新？".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
    }

    private static AlertDialog updateDialog() throws InterruptedException {
        await(UpgradeTest::updateDialogShown);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledThroughTheFileProvider() throws Exception {
        // versionCode 2 is above the app's own code, since UtilsTest shows isNew false for 2 and
        // true for 1, so the update dialog appears.
        serveUpdate(2, "1");
        serve("ds.apk", "apk bytes");
        Robolectric.setupActivity(GroupNameModifyActivity.class);
        AlertDialog dialog = updateDialog();
        assertEquals("更稳定", shadowOf(dialog).getMessage().toString());

        // In this dialog the negative button starts the download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> "下载完成, 准备安装!".equals(ShadowToast.getTextOfLatestToast()));
        // The APK is saved in ds_zs_download on external storage and handed to the installer as a
        // content URI through the FileProvider's download path, not as a file URI.
        File apk = new File(Environment.getExternalStorageDirectory(), "ds_zs_download/ds.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.wc.lxc.duoshanutils.fileProvider/download/ds.apk", install.getDataString());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // No ds.apk is served, so the download gets a 404 and the toast reports the status.
        serveUpdate(2, "1");
        Robolectric.setupActivity(GroupNameModifyActivity.class);
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败: Server returned HTTP 404"));
    }

    @Test
    public void sameVersionShowsNoDialogAndNewUpdateIdClearsTheMatchData() throws Exception {
        // Version code 1 gives no dialog. The update id 5 is new, so the app stores it and clears
        // the cached match data for the installed target version 9.9.9.
        serveUpdate(1, "5");
        SharedPrefsUtil.putString(app, "9.9.9", "old match data");
        Robolectric.setupActivity(GroupNameModifyActivity.class);
        assertEquals("9.9.9", DS.versionName);
        await(() -> "5".equals(SharedPrefsUtil.getString(app, "update_id_ind", "")));
        assertEquals("", SharedPrefsUtil.getString(app, "9.9.9", ""));
        assertFalse(updateDialogShown());
    }

    @Test
    public void matchDataOfTheTargetVersionIsFetchedOnce() throws Exception {
        // Set directly because no activity runs here to fill it.
        DS.versionName = "9.9.9";
        serve("ds_9.9.9.cf", "match v1");
        DS.initVersionMatch(app);
        await(() -> "match v1".equals(SharedPrefsUtil.getString(app, "9.9.9", "")));

        // The server now has new content, but the second call sees cached data and sends no
        // request. After waiting and idling, the value is still v1.
        serve("ds_9.9.9.cf", "match v2");
        DS.initVersionMatch(app);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("match v1", SharedPrefsUtil.getString(app, "9.9.9", ""));
    }

    /**
     * The first check without the real-time flag stores today's date under check_update_time and
     * reports one upgrade. A second such check on the same day sends no request. A real-time check
     * always asks, which brings the count to 2. A body that is not JSON then reports nothing.
     */
    @Test
    public void serverIsAskedOncePerDayUnlessRealTime() throws Exception {
        serveUpdate(2, "1");
        final AtomicInteger upgrades = new AtomicInteger();
        UpgradeApk.UpgradeListener listener = new UpgradeApk.UpgradeListener() {
            @Override
            public void upgrade(Object apkPath, String msg) {
            }

            @Override
            public void error(Object msg) {
            }

            @Override
            public void upgrade(String webFileDir, String apkName, String info) {
                upgrades.incrementAndGet();
            }
        };
        UpgradeApk.checkServerUpgrade(app, listener, false);
        await(() -> upgrades.get() == 1);
        assertEquals(DateUtilsBase.getDateNew(), SharedPrefsUtil.getString(app, "check_update_time", ""));
        UpgradeApk.checkServerUpgrade(app, listener, false);
        UpgradeApk.checkServerUpgrade(app, listener, true);
        await(() -> upgrades.get() > 1);
        // The extra wait makes sure that the skipped check's callback is not merely late.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, upgrades.get());

        serve("upgrade_ds_km.cf", "<html>error</html>");
        UpgradeApk.checkServerUpgrade(app, listener, true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, upgrades.get());
    }
}
