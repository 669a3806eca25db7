// Stand-in for Ooyala's PaginatedItemListener: only what the Mono bindings in src/main/java/mono name.
package com.ooyala.android;

public interface PaginatedItemListener {
    void onItemsFetched(int p0, int p1, OoyalaException p2);
}
