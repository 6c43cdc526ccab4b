/*
 * Asks a remote JSON descriptor whether a newer build exists and passes the download path, APK
 * name and info text to an UpgradeListener when the installed versionCode is lower.
 * checkServerUpgrade sends that request at most once per date unless asked for a real-time check,
 * recording the date in shared preferences before the request is made. The response callback also
 * keeps a stored update id and clears one preference entry whenever that id changes. install hands
 * a saved APK to the system package installer, and compareVersion orders dotted version strings.
 */
package com.wc.lxc.duoshanutils.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpgradeApk {
    private static int retryCount = 0;
    /**
     * 标记重试次数
     */
    private static int retryCountOther = 0;
    /**
     * 定义最多重试次数
     */
    private static int RETRY_TIMES = 3;
    /**
     * Preferences key that holds the date of the last daily check.
     */
    private static String KEY_CHECK_UPGRADE = "check_update_time";

    /**
     * checkNewVersion calls only the three-argument upgrade, passing the server-relative file
     * path, the APK name and the info text.
     */
    public interface UpgradeListener {
        void upgrade(Object apkPath, String msg);

        void error(Object msg);

        void upgrade(String webFileDir, String apkName, String info);
    }


    /**
     * 是否是最新版本
     */
    public static boolean isNew(Context mContext, String code) {
        // The default of -1 makes an unparsable or null code count as current: with "abc", max
        // stays -1 and any installed versionCode of 0 or more returns true.
        int max = -1;
        try {
            max = Integer.parseInt(code);
        } catch (Exception e) {
        }
        // An equal code counts as new: installed 12 against server "12" returns true, so no
        // upgrade is offered.
        return getVersionCode(mContext) >= max;
    }

    /**
     * 获取应用的versionCode
     */
    public static int getVersionCode(Context mContext) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context mContext, String packageName) {
        // 获取软件版本名，对应AndroidManifest.xml下android:versionName
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // A null or empty name falls back to this app's own package; an unknown package yields
            // "".
            if (TextUtils.isEmpty(packageName)) packageName = mContext.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName,
                    0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 检查服务器版本更新
     */

    public static void checkServerUpgrade(Context mContext, UpgradeListener listener, boolean isRealTime) {
        boolean isExecute = isRealTime;
        // For a non-real-time check, the stored date is updated before the request runs, so a
        // failed request is not retried until the date changes.
        if (!isRealTime) {
            String value = SharedPrefsUtil.getString(mContext, KEY_CHECK_UPGRADE, "");
            String today = DateUtilsBase.getDateNew();
            if (!value.equals(today)) {
                isExecute = true;
                SharedPrefsUtil.putString(mContext, KEY_CHECK_UPGRADE, today);
            }
        }
        if (isExecute) {
            checkNewVersion(mContext, listener);
        }
    }

    public static void checkNewVersion(Context context, final UpgradeListener listener) {
        // Kept only to log the elapsed milliseconds on success.
        final long startTime = System.currentTimeMillis();
        String desUrl = "https://updates.example/test/upgrade_ds_km.cf";
        TextHttpResponseHandler textHttpResponseHandler =
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Failures are only logged; listener.error is never invoked.
                        LogL.d("upgrade onFailure:" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogL.d(System.currentTimeMillis() - startTime + "upgrade onSuccess:" + responseString);
                        // Any other status, or a body with no '{', is ignored silently.
                        if (statusCode == HttpURLConnection.HTTP_OK && responseString.contains("{")) {
                            // 跳过JSON之前的内容
                            responseString = responseString.substring(responseString.indexOf("{"));
                            JSONTokener jsonTokener = new JSONTokener(responseString);
                            JSONObject object = null;
                            try {
                                object = (JSONObject) jsonTokener.nextValue();
                                // getString throws JSONException for a missing key, which the
                                // catch below logs, so the later steps are skipped.
                                String versionCode = object.getString("versionCode");
                                final String apkName = object.getString("apkName");
                                String apkPath = object.getString("apkPath");
                                final String info = object.getString("info");
                                // Fires only when the server versionCode is greater than the
                                // installed one.
                                if (!isNew(context, versionCode) && listener != null) {
                                    // For example, apkPath "v2" and apkName "app.apk" give
                                    // "/test/v2/app.apk".
                                    final String fPath = "/test/" + apkPath + "/" + apkName;
                                    listener.upgrade(fPath, apkName, info);
                                }
                                // Read after the listener call, so a descriptor without this key
                                // still triggers the upgrade but skips the id bookkeeping.
                                String update_id_ind = object.getString("update_id_ind");
                                String update_id_ind_old = SharedPrefsUtil.getString(context, "update_id_ind", "");
                                // The cleanup runs once per id change, because the new id is
                                // stored right after the entry is removed; the removed key is the
                                // version name of the package named in the call.
                                if (!update_id_ind_old.equals(update_id_ind)) {
                                    SharedPrefsUtil.removeKey(context, getVersionName(context, "my.maya.android"));
                                    SharedPrefsUtil.putString(context, "update_id_ind", update_id_ind);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };
        // The handler above receives the result of this GET.
        HttpUtils.get(desUrl, textHttpResponseHandler);
    }

    /**
     * 安装应用
     *
     * @param mContext
     * @param mSavePath
     */
    public static void install(Context mContext, String mSavePath) {
        File apkfile = new File(mSavePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            // This must match the provider's authorities value in the manifest, or getUriForFile
            // throws.
            String authority = mContext.getPackageName() + ".fileProvider";
            Uri apkUri = FileProvider.getUriForFile(mContext, authority, apkfile);//在AndroidManifest中的android:authorities值
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    /**
     * 版本号比较
     *
     * @param version1
     * @param version2
     * @return 1 : version1 大于 version2，或前段相同且 version1 段数不少于 version2
     * -1: version1 小于 version2，或前段相同且 version1 段数较少
     * 0 : 任一参数为 null
     */
    public static int compareVersion(String version1, String version2) {
        // Null input on either side returns 0.
        if (version1 == null || version2 == null) {
            return 0;
        }
        // Strips the markers before parsing, so "V1.2_beta" becomes "1.2".
        version1 = version1.replace("V", "").replace("_beta", "")
                .replace("_test","");
        version2 = version2.replace("V", "").replace("_beta", "")
                .replace("_test","");
        // The split is on a literal dot; a segment that is not numeric makes parseInt throw
        // NumberFormatException to the caller.
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");
        int v = 0;
        int v1 = 0;
        // Only the shared leading segments are compared, and the first difference decides the
        // result.
        if (versionArray1.length >= versionArray2.length) {
            for (int i = 0; i < versionArray2.length; i++) {
                v = Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]);
                if (v > 0) {
                    return 1;
                } else if (v < 0) {
                    return -1;
                }
            }
            // If all shared segments match and version1 has at least as many, the result is 1:
            // "1.2" vs "1.2" gives 1, and "1.2.1" vs "1.2" gives 1.
            if (v == 0) {
                return 1;
            }
        } else {
            for (int i = 0; i < versionArray1.length; i++) {
                v1 = Integer.parseInt(versionArray1[i]) - Integer.parseInt(versionArray2[i]);
                if (v1 > 0) {
                    return 1;
                } else if (v1 < 0) {
                    return -1;
                }
            }
            // If all shared segments match but version1 is shorter, the result is -1: "1.2" vs
            // "1.2.0" gives -1.
            if (v1 == 0) {
                return -1;
            }
        }
        return 0;
    }
}
