// Stand-in for MoPub's MraidView: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

/**
 * Unlike MoPub's, not a WebView, and built without a Context.
 */
public class MraidView {

    public enum ViewState {
    }

    public interface OnCloseButtonStateChangeListener {
        void onCloseButtonStateChange(MraidView view, boolean p1);
    }

    public interface OnOpenListener {
        void onOpen(MraidView view);
    }

    public interface MraidListener {
        void onClose(MraidView view, ViewState newViewState);

        void onExpand(MraidView view);

        void onFailure(MraidView view);

        void onReady(MraidView view);
    }
}
