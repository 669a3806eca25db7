/*
 * Lists share targets; the builder stores a constant's name, such as "Facebook", as the network
 * attribute.
 */
package com.nordavan.sdk.analytics.common;

public enum AppSocialNetworks {
	Facebook,
	Twitter,
	Email,
	Comments,
	Other,
}
