// Stand-in for Google Analytics v3's GAServiceManager: keeps whether hits are dispatched locally.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    public boolean forceLocalDispatch;

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setForceLocalDispatch() {
        forceLocalDispatch = true;
    }
}
