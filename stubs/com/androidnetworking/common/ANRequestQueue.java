// Stand-in part of Fast Android Networking (com.androidnetworking.*, not served): holds the OkHttp
// client, the requests in flight (for cancel by tag) and the main-thread delivery of results.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public final class ANRequestQueue {

    private static volatile OkHttpClient client;
    private static final Set<ANRequest<?>> running = ConcurrentHashMap.newKeySet();
    private static Handler mainHandler;

    private ANRequestQueue() {
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    static void add(ANRequest<?> request) {
        running.add(request);
    }

    static void remove(ANRequest<?> request) {
        running.remove(request);
    }

    public static void cancel(Object tag, boolean all) {
        for (ANRequest<?> request : running) {
            if (all || Objects.equals(tag, request.getTag())) {
                request.cancel();
            }
        }
    }

    /** Listeners are called on the main thread. */
    static synchronized void deliver(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
