/*
 * Defines string keys for app and device parameters as public constants in a class that cannot be
 * instantiated. Some values repeat attribute keys used elsewhere, such as "DeviceId".
 */
package com.nordavan.sdk.analytics.common;

public class AppParams {

	public static final String APP_PARAM_APP_ID							= "AppId";
	public static final String APP_PARAM_DEVICE_TYPE					= "DeviceType";
	public static final String APP_PARAM_DEVICE_OS						= "DeviceOs";
	public static final String APP_PARAM_OS_VERSION						= "OsVersion";
	public static final String APP_PARAM_DEVICE_ID						= "DeviceId";
	public static final String APP_PARAM_DEVICE_MODEL					= "DeviceModel";
	public static final String APP_PARAM_ADID							= "ADID";
	public static final String APP_PARAM_LIMIT_AD_TRACKING_ENABLED		= "LimitAdTracking";
	public static final String APP_PARAM_LANGUAGE						= "Language";
	public static final String APP_PARAM_IP								= "Ip";
	public static final String APP_PARAM_SESSION_COUNT					= "SessionCount";

	/**
	 * Private, so the class serves only as a namespace for its constants.
	 */
	private AppParams() {
	}

}
