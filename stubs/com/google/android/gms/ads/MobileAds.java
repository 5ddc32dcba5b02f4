// Stand-in for the ad service's entry point (no ad network is reached here): it only records the
// app id it was initialised with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
