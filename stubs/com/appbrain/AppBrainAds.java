// Stand-in for the AppBrain SDK (not served by the registries here, and there is no ad server):
// with no server there is no interstitial, so nothing is shown and no callback comes.
package com.appbrain;

import android.app.Activity;

public class AppBrainAds {

    public void showInterstitial(Activity activity, AdOptions options) {
    }
}
