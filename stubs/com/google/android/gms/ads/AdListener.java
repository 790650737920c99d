/*
 * Stand-in for Google Mobile Ads' interstitial listener; see MobileAds.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
