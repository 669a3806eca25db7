// Stand-in for Ooyala's OoyalaException: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public class OoyalaException extends Exception {
}
