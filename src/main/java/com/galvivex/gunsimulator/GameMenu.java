package com.galvivex.gunsimulator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started by SplashActivity in onStop and stopped by stopNewService; it only runs while started.
public class GameMenu extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
