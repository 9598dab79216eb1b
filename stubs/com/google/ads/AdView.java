// Stand-in for com.google.ads.AdView (the Google ads SDK, an outside ad service not available
// here): an empty view that shows nothing and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    /**
     * Ignores the size and ad unit id.
     */
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
    }

    /** No ad is requested: the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
