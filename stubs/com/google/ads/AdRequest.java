// Stand-in for com.google.ads.AdRequest (the Google ads SDK, not available here): holds the
// location the app attaches; nothing is ever sent.
package com.google.ads;

import android.location.Location;

public class AdRequest {
    private Location location;

    public AdRequest() {
    }

    public AdRequest setLocation(Location location) {
        this.location = location;
        return this;
    }
}
