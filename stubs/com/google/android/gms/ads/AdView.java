// Stand-in for the ad service's banner view, which is not served here: a plain empty View that
// takes no touches, so that MainActivity.add_admob runs and adds it to the window.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** No ad is shown, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    /** No ad service is reached, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing: no ad service is reached. */
    public void loadAd(AdRequest request) {
    }
}
