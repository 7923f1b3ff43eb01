// Stand-in for the AppBrain SDK (not served by the registries here, and there is no ad server):
// with no server there is no interstitial, so nothing is shown and no callback comes; the log
// says that one was asked for.
package com.appbrain;

import android.app.Activity;
import android.util.Log;

public class AppBrainAds {

    public static final String TAG = "AppBrain";

    public void showInterstitial(Activity activity, AdOptions options) {
        Log.d(TAG, "showInterstitial: no ad server, nothing shown");
    }
}
