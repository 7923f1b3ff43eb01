// Stand-in for the MobileCore SDK (not served by the registries here, and there is no ad server):
// the answer to showInterstitial, with the failure types that SplashActivity names.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE {
        INTERSTITIAL_SHOW_ERROR,
        INTERSTITIAL_NOT_READY,
        INTERSTITIAL_ALREADY_SHOWING,
        INTERSTITIAL_NO_CONNECTION
    }

    void onConfirmation(TYPE type);
}
