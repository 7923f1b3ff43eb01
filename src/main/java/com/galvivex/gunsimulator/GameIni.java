package com.galvivex.gunsimulator;

import android.content.Context;

// Game.ini: SplashActivity creates it in onCreate and calls nothing on it.
public class GameIni {

    public GameIni(Context context) {
    }
}
