// Stand-in for the ad service's banner view, which is not served here: a plain empty View that
// takes no touches, so that MainActivity.add_admob runs and adds it to the window.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: no ad service is reached. */
    public void loadAd(AdRequest request) {
    }
}
