// Stand-in for MoPub's BaseHtmlWebView: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

/**
 * Not a WebView, unlike MoPub's.
 */
public class BaseHtmlWebView {
}
