/*
 * Keeps the running Application reachable through a static field and holds one Volley request
 * queue and one analytics tracker, both built in onCreate; getInstance and both getters give null
 * until onCreate has run.
 */
package me.valvabex.djp.n2;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

    private static MainApplication sInstance;

    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mRequestQueue = Volley.newRequestQueue(this);
        mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public Tracker getDefaultTracker() {
        return mTracker;
    }
}
