package com.galvivex.gunsimulator;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

// Rating prompt: SplashActivity binds its Yes and No buttons after show().
public class DialogRating extends Dialog {

    public DialogRating(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
    }
}
