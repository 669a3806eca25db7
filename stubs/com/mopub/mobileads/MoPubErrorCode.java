// Stand-in for MoPub's MoPubErrorCode: only what the Mono bindings in src/main/java/mono name.
package com.mopub.mobileads;

/**
 * Has no constants, unlike MoPub's.
 */
public enum MoPubErrorCode {
}
