package com.talsanix.client.comm;

import java.util.Map;

/**
 * The server's answer to creating, logging in or updating a user; login's data holds the
 * access_token.
 */
public class UserResponse extends DataResponseBase<Map<String, String>> {
}
