/*
 * Fetches the match data for the installed target-app version from the update server, at most once
 * per version, and caches the response body in shared preferences keyed by the version name. Later
 * calls find that cached value and skip the request. The version comes from the static
 * versionName, which has to be set before initVersionMatch is called.
 */
package com.wc.lxc.duoshanutils;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.wc.lxc.duoshanutils.utils.HttpUtils;
import com.wc.lxc.duoshanutils.utils.LogL;
import com.wc.lxc.duoshanutils.utils.SharedPrefsUtil;

import org.apache.http.Header;

public class DS {
    /**
     * Installed version of the target app; its match data is cached under this key.
     */
    public static String versionName;

    public static void initVersionMatch(final Context context) {
        // The key is captured in the callback, so the body is stored under the version that was
        // current when the request started, even if versionName changes meanwhile.
        final String key = versionName;
        // No version means no request. A non-empty cached body also means no request, but an empty
        // body counts as missing and is fetched again next time.
        if (TextUtils.isEmpty(key) || !TextUtils.isEmpty(SharedPrefsUtil.getString(context, key, ""))) {
            return;
        }
        HttpUtils.get("https://updates.example/test/ds_" + key + ".cf", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogL.d("versionMatch onFailure:" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                SharedPrefsUtil.putString(context, key, responseString);
            }
        });
    }
}
