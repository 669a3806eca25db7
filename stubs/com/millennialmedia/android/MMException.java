// Stand-in for Millennial Media's MMException: only what the Mono bindings in src/main/java/mono name.
package com.millennialmedia.android;

public class MMException extends Exception {
}
