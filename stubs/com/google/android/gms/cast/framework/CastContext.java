package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for Google Cast's shared context (no usable Cast library is served).
 */
public class CastContext {

    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
