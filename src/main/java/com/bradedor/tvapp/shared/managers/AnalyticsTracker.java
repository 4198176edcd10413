/*
 * Lazily creates one shared tracker and sends event hits through it. init must run first, because
 * getTracker builds the tracker from the static GoogleAnalytics instance that init stores.
 */
package com.bradedor.tvapp.shared.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bradedor.tvapp.R;

public class AnalyticsTracker {

    public static GoogleAnalytics analytics;
    public static AnalyticsTracker instance;
    public Tracker tracker;

    public static AnalyticsTracker getInstance() {
        if (instance == null) instance = new AnalyticsTracker();
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build the tracker only once. Later calls return
     * the cached tracker.
     */
    private synchronized Tracker getTracker() {
        if (this.tracker == null) this.tracker = analytics.newTracker(R.xml.global_tracker);
        return this.tracker;
    }

    public void init(Context context) {
        analytics = GoogleAnalytics.getInstance(context);
    }


    public void sendEvent(String category, String action, String label) {
        this.tracker = getTracker();
        // Each hit carries exactly the given category, action and label.
        this.tracker.send(new HitBuilders
                .EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build()
        );
    }

}
