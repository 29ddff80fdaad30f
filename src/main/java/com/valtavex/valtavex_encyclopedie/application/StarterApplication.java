/*
 * Keeps a static handle to the running Application and creates one Volley RequestQueue on first
 * demand. The queue has a disk cache under the app's cache directory and an
 * HttpURLConnection-based network stack. Callers reach it through getInstance and then
 * addToRequestQueue.
 */
package com.valtavex.valtavex_encyclopedie.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's Application: holds the one Volley queue, whose disk cache keeps the last catalogue
 * that SplashActivity falls back on.
 */
public class StarterApplication extends Application {
    private static StarterApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity runs; getInstance returns null until Application.onCreate has
        // run.
        instance = this;
    }

    public static StarterApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built by hand: Volley.newRequestQueue also names the Apache HTTP client, which the
            // platform no longer has.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            // The queue dispatches nothing until it is started.
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
