// Stand-in for the AppBrain SDK (not served by the registries here, and there is no ad server):
// the options of an interstitial; as no interstitial shows here, its listener is never called.
package com.appbrain;

public class AdOptions {

    public void setListener(InterstitialListener listener) {
    }
}
