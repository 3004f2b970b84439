// Stand-in for the Google Mobile Ads SDK (not available in this build); it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty view where the banner would be; loadAd does nothing. */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Kept but never called, unlike in the SDK.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }
}
