// Stand-in for Millennial Media's MMAd: only what the Mono bindings in src/main/java/mono name.
package com.millennialmedia.android;

public interface MMAd {
}
