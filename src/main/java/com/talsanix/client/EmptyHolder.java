package com.talsanix.client;

/**
 * Empty holder class without members.
 */
final class EmptyHolder {
}
