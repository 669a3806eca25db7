// Stand-in for Ooyala's StateNotifier: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public class StateNotifier {
}
