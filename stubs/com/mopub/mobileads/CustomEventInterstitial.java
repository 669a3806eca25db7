// Stand-in for MoPub's CustomEventInterstitial: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

/**
 * Lacks MoPub's abstract loadInterstitial and showInterstitial.
 */
public class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialLoaded();

        void onInterstitialShown();

        void onLeaveApplication();
    }
}
