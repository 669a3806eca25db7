package com.talsanix.client;

/**
 * Refreshable.
 */
public interface Refreshable {
    /**
     * Refresh method.
     */
    void refresh();
}
