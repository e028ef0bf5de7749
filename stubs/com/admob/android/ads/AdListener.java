// Stand-in for the ad SDK's listener, which no package registry serves: only the calls TH makes.
package com.admob.android.ads;

public interface AdListener {
    void onReceiveAd(AdView adView);

    void onFailedToReceiveAd(AdView adView);

    void onReceiveRefreshedAd(AdView adView);

    void onFailedToReceiveRefreshedAd(AdView adView);
}
