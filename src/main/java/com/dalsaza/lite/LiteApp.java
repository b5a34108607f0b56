package com.dalsaza.lite;

import android.app.Application;

/** Placeholder application class; replaced by the app's real start-up. */
public class LiteApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
