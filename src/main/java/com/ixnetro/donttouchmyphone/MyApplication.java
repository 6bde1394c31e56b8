package com.ixnetro.donttouchmyphone;

import android.app.Application;

import app.appopen.AppOpenManager;

/**
 * Creates the app-open ad manager that the splash screen uses.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenManager = new AppOpenManager(this, getString(R.string.app_open_ad_id));
    }
}
