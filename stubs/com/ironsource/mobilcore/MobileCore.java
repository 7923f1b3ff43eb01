// Stand-in for the MobileCore SDK (not served by the registries here, and there is no ad server):
// with no server, no interstitial is ever ready.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
    }
}
