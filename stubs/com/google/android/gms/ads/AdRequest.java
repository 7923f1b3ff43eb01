// Stand-in for the AdMob SDK (not served by the registries here, and there is no ad server):
// a request to no server, which fails with no fill unless a test's own call sets the switch.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    // Off by default: only a test's own call makes loads succeed.
    static boolean s_fill = false;

    public static void setFill(boolean fill) {
        s_fill = fill;
    }

    // The result comes later on the main looper, as callers set their listener after loadAd.
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    // Tells the listener how the load ended: filled only when a test has set the switch.
    static void answer(AdListener listener) {
        if (s_fill) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
