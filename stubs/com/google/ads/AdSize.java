// Stand-in for com.google.ads.AdSize (the Google ads SDK, not available here): the banner size
// the app names as AdSize.a.
package com.google.ads;

public class AdSize {
    /**
     * Carries no width or height.
     */
    public static final AdSize a = new AdSize();

    private AdSize() {
    }
}
