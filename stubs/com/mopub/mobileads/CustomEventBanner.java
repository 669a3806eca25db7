// Stand-in for MoPub's CustomEventBanner: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

import android.view.View;

/**
 * Lacks MoPub's abstract loadBanner and onInvalidate.
 */
public class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerClicked();

        void onBannerCollapsed();

        void onBannerExpanded();

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerLoaded(View bannerView);

        void onLeaveApplication();
    }
}
