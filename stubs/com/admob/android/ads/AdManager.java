// Stand-in for the ad SDK's settings, which no package registry serves: it fetches no ads.
package com.admob.android.ads;

public final class AdManager {
    private static String[] testDevices = new String[0];

    public static void setTestDevices(String[] devices) {
        testDevices = devices;
    }
}
