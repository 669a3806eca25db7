// Stand-in for MoPub's HtmlWebViewListener: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

public interface HtmlWebViewListener {
    void onClicked();

    void onCollapsed();

    void onFailed(MoPubErrorCode errorCode);

    void onLoaded(BaseHtmlWebView view);
}
