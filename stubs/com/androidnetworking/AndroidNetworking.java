// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (not served):
// the entry point; requests go out through the OkHttp client given to initialize.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANRequestQueue;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Later requests use this client; a second call replaces it. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        ANRequestQueue.setClient(okHttpClient);
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** Cancels the running requests whose tag equals the given one; they report nothing more. */
    public static void forceCancel(Object tag) {
        ANRequestQueue.cancel(tag, false);
    }

    public static void forceCancelAll() {
        ANRequestQueue.cancel(null, true);
    }
}
