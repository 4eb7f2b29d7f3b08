/*
 * Keeps one lazily created instance whose clearSession hands straight on to AppFacade's.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;

import unnamed.AppFacade;

/**
 * Ends the current login session (token and login time) before the app exits or logs out.
 */
public class AppSessionManager {

    private static AppSessionManager instance;

    private AppSessionManager() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the context is not kept.
     */
    public static synchronized AppSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppSessionManager();
        }
        return instance;
    }

    public void clearSession() {
        AppFacade.getInstance().clearSession();
    }
}
