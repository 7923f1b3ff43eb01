// Stand-in for the AppBrain SDK (not served by the registries here, and there is no ad server):
// the callbacks of a shown interstitial.
package com.appbrain;

public interface InterstitialListener {

    void onPresented();

    void onClick();

    void onDismissed(boolean wasClicked);
}
