// Stand-in for the AdMob SDK (not served by the registries here, and there is no ad server):
// the banner view that the layout inflates; it draws no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener m_listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                AdRequest.answer(m_listener);
            }
        });
    }
}
