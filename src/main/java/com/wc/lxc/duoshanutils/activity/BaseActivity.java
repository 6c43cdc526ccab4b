/*
 * Abstract base for the app's screens. onCreate applies the window options, sets the subclass
 * layout and asks for the runtime permissions; the rest of setup waits until PermissionsUtils
 * reports that the permissions passed. reOnCreate then looks for an update, and either shows an
 * activation dialog or calls the subclass hooks initView and initData and wires shared widgets
 * when the layout has them. A tap on the start button passes through the subclass's startBefore
 * check, an optional resume prompt and openWChart, which copies the screen's settings into static
 * WX fields. An offered update is downloaded on an AsyncTask behind a progress dialog and then
 * handed to UpgradeApk.install.
 */
package com.wc.lxc.duoshanutils.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.wc.lxc.duoshanutils.DS;
import com.wc.lxc.duoshanutils.MyConfig;
import com.wc.lxc.duoshanutils.R;
import com.wc.lxc.duoshanutils.WX;
import com.wc.lxc.duoshanutils.floatwindow.FloatMessagerMainWindow;
import com.wc.lxc.duoshanutils.m.MiMa2;
import com.wc.lxc.duoshanutils.permission.PermissionUtils;
import com.wc.lxc.duoshanutils.utils.AccessibilityUtil;
import com.wc.lxc.duoshanutils.utils.LogL;
import com.wc.lxc.duoshanutils.utils.MyUtils;
import com.wc.lxc.duoshanutils.utils.PermissionsUtils;
import com.wc.lxc.duoshanutils.utils.SharedPrefsUtil;
import com.wc.lxc.duoshanutils.utils.UEHandler;
import com.wc.lxc.duoshanutils.utils.UpgradeApk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Requested by checkPermission on every create and passed straight to PermissionsUtils.
     */
    public static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,};

    /**
     * Preferences key for the exclusion text. It is read both when filling the edit box and in
     * openWChart, and both reads use the same built-in default.
     */
    public static final String KEY_EXCLUDE_CONTACT = "KEY_EXCLUDE_CONTACT";
    /**
     * Second argument to MiMa2.jieMi in both activation checks, so the stored code and the typed
     * code are tested the same way.
     */
    static String KEY = "REPLACE_WITH_ACTIVATION_KEY";

    /**
     * These three flags are read only in onCreate, so the setters below take effect only if a
     * subclass calls them before super.onCreate.
     */
    private boolean isshowtitle = true;
    private boolean isshowback = true;
    private boolean isFullScreen = false;

    protected final String TAG = getClass().getSimpleName();

    /**
     * Set to true right after initView in the activated branch of reOnCreate; isInit exposes it so
     * callers can tell whether the screen was built.
     */
    private boolean mInit = false;

    private static Toast toast;

    /**
     * Layout resource given to setContentView in onCreate, before any permission or activation
     * check has run.
     */
    public abstract int intiLayout();

    /**
     * Called from reOnCreate only once activation passes; it finds views in the layout chosen by
     * intiLayout.
     */
    public abstract void initView();

    /**
     * Runs after initView and after mInit is set, and before DS.initVersionMatch.
     */
    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time an activity is created, so uncaught
        // exceptions on any thread go to a UEHandler.
        Thread.setDefaultUncaughtExceptionHandler(new UEHandler());
        // requestWindowFeature must come before setContentView, or the platform throws.
        if (!isshowtitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(intiLayout());

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), true);

        // Assumes the theme provides an action bar; the up arrow enabled here is handled in
        // onOptionsItemSelected by finishing.
        if (isshowback) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The rest of setup is deferred: reOnCreate runs from permissionsResult once the
        // permissions pass.
        checkPermission();
    }

    // Activated when the stored code decrypts to this device's registration code
    private boolean isAcitived() {
        String regCodePw = SharedPrefsUtil.getString(this, "jmkeycode_lx", "");

        if (!TextUtils.isEmpty(regCodePw) && MiMa2.jieMi(regCodePw, KEY).equals(MyUtils.getRegeCode(this))) {
            return true;
        } else {
            SharedPrefsUtil.putString(this, "jmkeycode_lx", "");
        }
        return false;
    }

    /**
     * Runs once the permissions pass, and again after every press of the activation button. Each
     * run rereads the version name and checks for an update again.
     */
    public void reOnCreate() {
        DS.versionName = UpgradeApk.getVersionName(this, "my.maya.android");
        checkUpgrade();

        if (!isAcitived()) {
            // This same value is shown in the dialog, copied by the copy button, and compared
            // against in the activate handler.
            final String signid = MyUtils.getRegeCode(this);
            String msg = "手机识别码: " + signid;
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_sign, null);
            TextView infoTv = (TextView) v.findViewById(R.id.rege_info);
            infoTv.setText(msg);
            final EditText regeCodePwTv = (EditText) v.findViewById(R.id.rege_code_pw);
            v.findViewById(R.id.copy_rege_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", signid);
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(getContext(), "已复制识别码!", Toast.LENGTH_SHORT).show();
                }
            });
            // The dialog is not cancelable, so the only ways out are activating or pressing the
            // exit button, which finishes the activity.
            AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("").setTitle("请先激活:").setView(v).setPositiveButton("激活", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if (TextUtils.isEmpty(regeCodePwTv.getText())) {
                        toastShort("请输入注册码!");
                    } else if (MiMa2.jieMi(regeCodePwTv.getText().toString(), KEY).equals(MyUtils.getRegeCode(getContext()))) {
                        // The code is saved under the key that isAcitived reads, so the reOnCreate
                        // call below passes the check and builds the screen.
                        SharedPrefsUtil.putString(getContext(), "jmkeycode_lx", regeCodePwTv.getText().toString());
                        toastShort("激活成功!");
                        dialog.dismiss();
                    } else {
                        toastShort("激活失败!");
                    }
                    // Called on every outcome. The dialog button has already dismissed the dialog,
                    // so empty or wrong input builds a fresh dialog.
                    reOnCreate();
                }
            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    finish();
                }
            }).create();
            dialog.show();
        } else {
            // The activated path. initView runs before initData, and both run before the optional
            // widget lookups below.
            initView();
            this.mInit = true;
            initData();
            DS.initVersionMatch(this);
            // Each optional id is looked up in the subclass layout and wired only if it is
            // present.
            View view = findViewById(R.id.btn_start_wechat);
            if (view != null) {
                view.setOnClickListener(this);
            }
            final EditText excludeEditText = findViewById(R.id.et_sp_exclude_str);
            if (excludeEditText != null) {
                // When nothing has been saved yet, the box shows the built-in pipe-separated
                // default, which is the same default openWChart falls back to.
                excludeEditText.setText(SharedPrefsUtil.getString(this, KEY_EXCLUDE_CONTACT, "僵尸粉|僵粉|需验证|拉黑"));
                ((CheckBox) findViewById(R.id.cb_edit)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        excludeEditText.setEnabled(b);
                        excludeEditText.requestFocus();
                        excludeEditText.setSelection(excludeEditText.getText().length());
                    }
                });
                excludeEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit is saved trimmed, so clearing the box saves an empty string
                        // rather than bringing back the default.
                        SharedPrefsUtil.putString(BaseActivity.this, KEY_EXCLUDE_CONTACT, editable.toString().trim());
                    }
                });
            }

            View v = findViewById(R.id.start_webview);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    public void setTitle(boolean ishow) {
        isshowtitle = ishow;
    }

    public void setFullScreen(boolean ishow) {
        isFullScreen = ishow;
    }

    public void setBack(boolean ishow) {
        isshowback = ishow;
    }


    public void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // The subclass hook runs first for every click, including the two ids handled below.
        click(view);
        switch (view.getId()) {
            case R.id.btn_start_wechat:
                // Both the accessibility check and PermissionUtils must pass, otherwise
                // PermissionActivity opens. startBefore returns false in the base class, so only
                // subclasses that override it can start a task.
                if (AccessibilityUtil.isAccessibilitySettingsOn(this) && PermissionUtils.checkPermission(this)) {
                    if (AccessibilityUtil.isAccessibilitySettingsOn(this) && startBefore()) {
                        // The key depends on WX.ModeType, which subclasses set inside startBefore
                        // just before this line. A non-empty value brings up the resume prompt.
                        String lastName = SharedPrefsUtil.getString(this, WX.ModeType + "_LAST_TASK", "");

                        if (!TextUtils.isEmpty(lastName)) {
                            AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setTitle("")
                                    .setMessage("检测到上次未完成该任务, 是否继续？")
                                    .setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Restarting clears both the saved task name and the
                                            // task id for this mode before launching.
                                            SharedPrefsUtil.putString(BaseActivity.this, WX.ModeType + "_LAST_TASK_ID", "");
                                            SharedPrefsUtil.putString(BaseActivity.this, WX.ModeType + "_LAST_TASK", "");
                                            openWChart();
                                        }
                                    }).setNegativeButton("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Continuing keeps the saved keys and only resets
                                            // WX.StartIndex to 0 before launching.
                                            WX.StartIndex = 0;
                                            dialog.dismiss();
                                            openWChart();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            openWChart();
                        }
                    }
                } else {
                    startActivity(new Intent(this, PermissionActivity.class));
                }
                break;
            case R.id.start_webview:
                Intent intent = MyConfig.getUrlIntent(this, getUrlType());
                // A null intent is skipped, so the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses override this to choose what MyConfig.getUrlIntent opens for start_webview.
     */
    public String getUrlType() {
        return null;
    }

    /**
     * Settings are copied into static WX fields before the floating window and WX.openWChart run.
     * A layout without cb_update_contacts gives false.
     */
    private void openWChart() {
        CheckBox cb = findViewById(R.id.cb_update_contacts);
        WX.IsRegetContacts = cb == null ? false : cb.isChecked();
        WX.ExcludeContactsStr = SharedPrefsUtil.getString(this, KEY_EXCLUDE_CONTACT, "僵尸粉|僵粉|需验证|拉黑");
        FloatMessagerMainWindow.showWindow(this);
        WX.openWChart(this);
    }

    /**
     * Makes this activity the listener, so the views reach click and onClick; a null array is
     * ignored.
     */
    public void buildClickListener(View... views) {
        if (views != null) {
            for (View v : views) {
                v.setOnClickListener(this);
            }
        }
    }

    public void click(View view) {

    }

    /**
     * Returning false stops btn_start_wechat from starting anything; subclasses override this to
     * set their mode and check their input.
     */
    public boolean startBefore() {
        return false;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Returns false for a missing id, or for a view that is not a CheckBox.
     */
    public boolean isChecked(int resId) {
        View v = findViewById(resId);
        return v instanceof CheckBox ? ((CheckBox) v).isChecked() : false;
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * A pass continues setup through reOnCreate. A refusal shows a dialog whose only button asks
     * for the permissions again, so this repeats until they pass.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            reOnCreate();
        }

        @Override
        public void forbitPermissons() {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).setCancelable(false).setTitle("").setMessage("权限不通过!").setCancelable(false).setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkPermission();
                }
            }).create();
            dialog.show();
        }
    };

    /**
     * Called from onCreate and from the refusal dialog; the answer comes back through
     * permissionsResult.
     */
    public void checkPermission() {

        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system's answer to the same PermissionsUtils instance that checkPermission
        // uses.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    private void checkUpgrade() {
        // Only the url and fileName variant acts; the other variant and errors are ignored, so a
        // failed check shows nothing.
        UpgradeApk.checkNewVersion(this, new UpgradeApk.UpgradeListener() {
            @Override
            public void upgrade(String url, final String fileName, String info) {
                // The server base is put in front of the relative url. The target folder under
                // external storage is created here, before the user answers.
                final String urlString = "https://app-updates.example" + url;
                final String fileDirect = Environment.getExternalStorageDirectory() + "/ds_zs_download/" + fileName;
                File file = new File(fileDirect);
                file.getParentFile().mkdirs();
                // The dialog is not cancelable and offers only the update button, so it stays
                // until the user updates.
                AlertDialog d = new AlertDialog.Builder(getContext()).setCancelable(false).setTitle("检测有版本更新, 是否立即更新？").setMessage(info).setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk(urlString, fileDirect);
                    }
                }).create();
                d.show();
            }

            @Override
            public void upgrade(Object upgrade, String info) {

            }

            @Override
            public void error(Object ex) {

            }
        });
    }

    /**
     * Shared with the AsyncTask callbacks; each downloadApk call replaces it.
     */
    private ProgressDialog dialog;

    private void downloadApk(String urlString, String fileDirect) {
        dialog = new ProgressDialog(BaseActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在下载安装包...");
        dialog.setTitle("版本更新");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Only the first execute argument is read, as sUrl[0].
        final AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // A reply other than 200 returns a message instead of null, and onPostExecute
                    // shows it as a failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    }
                    // This is -1 when the server sends no length; then no progress is published
                    // and the spinner stays indeterminate.
                    int fileLength = connection.getContentLength();
                    LogL.d("appdev fileLength:" + fileLength);
                    input = connection.getInputStream();
                    output = new FileOutputStream(fileDirect);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                        // no install starts.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        if (fileLength > 0)
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any exception becomes its text, which onPostExecute reports; the finally
                    // block still closes the streams and the connection.
                    return e.toString();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }
                    if (connection != null)
                        connection.disconnect();
                }
                // null is the success signal that onPostExecute checks.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // if we get here, length is known, now set indeterminate to false
                dialog.setIndeterminate(false);
                dialog.setMax(100);
                dialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                dialog.dismiss();
                // A null result means the whole body was written to fileDirect, which is then
                // passed to the installer.
                if (result != null)
                    toastLong("下载失败: " + result);
                else {
                    toastLong("下载完成, 准备安装!");
                    UpgradeApk.install(getBaseContext(), fileDirect);
                }
            }
        };
        asyncTask.execute(urlString, null, null);
    }
}
