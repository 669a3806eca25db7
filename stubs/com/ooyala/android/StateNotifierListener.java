// Stand-in for Ooyala's StateNotifierListener: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public interface StateNotifierListener {
    void onStateChange(StateNotifier notifier);
}
