// Stand-in for the Google Mobile Ads SDK (not available in this build); it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
