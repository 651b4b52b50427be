/*
 * Android runs this onCreate before any activity starts. It publishes the instance to the static
 * getApp and builds the one FBhelper; the Volley queue waits for the first addToRequestQueue call.
 */
package com.vellatia.instastorydownloader;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.vellatia.instastorydownloader.utils.FBhelper;

/**
 * The application: hands out the one FBhelper and the one Volley queue of the app.
 */
public class App extends Application {
    private static App app;
    private FBhelper helper;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getApp returns null.
        app = this;
        helper = new FBhelper();
    }

    public static App getApp() {
        return app;
    }

    public FBhelper getHelper() {
        return helper;
    }

    /**
     * The queue is made from the application context on the first request and reused after.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
