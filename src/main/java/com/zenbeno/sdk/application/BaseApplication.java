/*
 * Abstract Application base whose onCreate only defers to the platform implementation.
 */
package com.zenbeno.sdk.application;

import android.app.Application;

public abstract class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
