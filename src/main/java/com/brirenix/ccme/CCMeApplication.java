package com.brirenix.ccme;

import android.app.Application;

import com.flurry.android.FlurryAgent;

/**
 * Keeps the application instance for code without a Context of its own (CCMeService's token
 * preferences) and starts Flurry analytics.
 */
public class CCMeApplication extends Application {
    private static CCMeApplication instance;

    public static CCMeApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new FlurryAgent.Builder().build(this, BuildConfig.FLURRY_KEY);
    }
}
