/*
 * Stand-in for the ad SDK's AdListener (the real SDK is not served here): the callbacks an
 * interstitial gives; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
