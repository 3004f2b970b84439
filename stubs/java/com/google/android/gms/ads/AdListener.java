// Stand-in for the Google Mobile Ads SDK (not available in this build); it loads no ads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
