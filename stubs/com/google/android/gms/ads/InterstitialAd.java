// Stand-in for the AdMob SDK (not served by the registries here, and there is no ad server):
// an interstitial that loads only when a test sets AdRequest.setFill, and closes as soon as shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener m_listener;
    private boolean m_loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        m_loaded = false;
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                m_loaded = AdRequest.s_fill;
                AdRequest.answer(m_listener);
            }
        });
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void show() {
        if (!m_loaded)
            return;
        m_loaded = false;
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdClosed();
            }
        });
    }
}
