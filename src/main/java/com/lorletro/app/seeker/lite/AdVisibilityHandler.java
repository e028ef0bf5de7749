package com.lorletro.app.seeker.lite;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Internal handler that toggles AdMob view visibility on the UI
 * thread. Posted from any thread via {@link TH#postWhat(int)}.
 */
final class AdVisibilityHandler extends Handler {

    /** Reference to the host activity owning the AdMob view. */
    final TH activity;

    /**
     * @param activity the host Activity
     */
    AdVisibilityHandler(TH activity) {
        // The no-argument Handler binds to the creating thread's Looper. TH builds this in
        // onCreate, so messages are handled on the UI thread.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int visibility = msg.what;
        activity.adView.setVisibility(visibility);

        // Clickability is only ever turned off here. Showing the view again does not restore it.
        if (visibility != View.VISIBLE) {
            activity.adView.setClickable(false);
        }
    }
}
