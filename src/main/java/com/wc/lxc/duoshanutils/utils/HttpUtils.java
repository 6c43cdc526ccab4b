/*
 * Sends every GET made through this class with one shared asynchronous client, which delivers the
 * results to the given response handler.
 */
package com.wc.lxc.duoshanutils.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpUtils {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
}
