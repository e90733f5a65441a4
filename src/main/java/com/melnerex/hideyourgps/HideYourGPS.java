/*
 * Application class that runs once per process: it stores the application context in the shared
 * AppState, then opens the ActiveAndroid database and the favorites store with this app's private
 * preferences. Any exception thrown during that setup is printed and then swallowed, so startup
 * continues.
 */
package com.melnerex.hideyourgps;

import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;

import app.location.AppState;

import base.BaseApplication;

import app.model.FavoriteStore;

public class HideYourGPS extends BaseApplication {
    protected void initServices() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.melnerex.hideyourgps", MODE_PRIVATE);
        ActiveAndroid.initialize(this);
        FavoriteStore.initialize(this, sharedPreferences);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.INSTANCE.setAppContext(getApplicationContext());
        try {
            initServices();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
