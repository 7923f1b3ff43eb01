// Stand-in for the AppBrain SDK (not served by the registries here, and there is no ad server):
// init has nothing to set up, and getAds hands out the ads that show nothing.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    private static final AppBrainAds s_ads = new AppBrainAds();

    public static void init(Context context) {
    }

    public static AppBrainAds getAds() {
        return s_ads;
    }
}
