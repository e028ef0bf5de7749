// Stand-in for the analytics tracker, which no package registry serves: it sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public final class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
    private boolean started;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void start(String accountId, Context context) {
        started = true;
    }

    /**
     * Page views are dropped here, while the real tracker stores them until dispatch sends them.
     */
    public void trackPageView(String page) {
    }

    public void dispatch() {
    }

    public void stop() {
        started = false;
    }
}
