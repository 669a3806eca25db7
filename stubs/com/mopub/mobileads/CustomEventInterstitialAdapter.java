// Stand-in for MoPub's CustomEventInterstitialAdapter: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

public class CustomEventInterstitialAdapter {

    public interface CustomEventInterstitialAdapterListener {
        void onCustomEventInterstitialClicked();

        void onCustomEventInterstitialDismissed();

        void onCustomEventInterstitialFailed(MoPubErrorCode errorCode);

        void onCustomEventInterstitialLoaded();

        void onCustomEventInterstitialShown(boolean p0);
    }
}
