// Stand-in for the AdMob SDK (not served by the registries here, and there is no ad server):
// the load and close callbacks, each empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
