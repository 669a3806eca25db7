// Stand-in for Ooyala's WidevineStuckMonitor: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public class WidevineStuckMonitor {

    public interface Listener {
        void onFrozen();
    }
}
