/*
 * Builds the full endpoint URLs from a base URL plus fixed paths, and names the numeric server
 * error codes that callers compare against. The URL strings start from PlacerConfig.productionUrl,
 * and Init rebuilds every one of them when it gets a different base. GsonObjectRequest matches
 * request URLs against these strings by prefix to choose tag, priority, retry and caching. Init
 * must therefore run before requests are built for a changed base.
 */
package com.talsanix.client.comm;

import com.talsanix.client.PlacerConfig;

public class Endpoints {
	public static final int SRV_ERR_CODE_APP_NOT_EXISTS = 3003;
	public static final int SRV_ERR_CODE_APP_DISABLED = 6001;

	public static final int SRV_ERR_CODE_USER_NOT_LOGGED_IN = 1002;
	public static final int SRV_ERR_CODE_USER_NOT_EXISTS = 3002;
	public static final int SRV_ERR_CODE_USER_ALREADY_EXISTS = 1006;
	public static final int SRV_ERR_CODE_MISSING_ACCESS_TOKEN = 1004;
	public static final int SRV_ERR_CODE_INVALID_PRIVATE_KEY = 1003;

	private static String BASE_URL = PlacerConfig.productionUrl;
    private static final String GRAPH_API_USERS_CREATE = "/2/users/create";
    private static final String GRAPH_API_USERS_LOGIN = "/2/users/login";
    private static final String GRAPH_API_USERS_UPDATE = "/2/users/update";
	private static final String GRAPH_API_MONITOR_REPORT = "/2/monitor/report";
    private static final String GRAPH_API_PLACE_UPDATE = "/2/places/%s/update";
	private static final String GRAPH_API_EVENTS_GET = "/2/events";
    private static final String GRAPH_API_PLACES_GET = "/2/places";

    /**
     * Computed once at class load from the production base; only Init replaces them.
     */
    public static String USER_CREATE = BASE_URL + GRAPH_API_USERS_CREATE;
    public static String USER_LOGIN = BASE_URL + GRAPH_API_USERS_LOGIN;
    public static String USER_UPDATE = BASE_URL + GRAPH_API_USERS_UPDATE;
    public static String MONITOR_REPORT = BASE_URL + GRAPH_API_MONITOR_REPORT;
    private static String PLACES_UPDATE_TEMPLATE = BASE_URL  + GRAPH_API_PLACE_UPDATE;
    public static String PLACES_GET = BASE_URL  + GRAPH_API_PLACES_GET;
	public static String EVENTS_GET = BASE_URL  + GRAPH_API_EVENTS_GET;

	public static void Init(String baseUrl) {
		// Rebuilds only when the base changes, so repeated calls with the same value do nothing.
		if(!BASE_URL.equals(baseUrl)) {
			BASE_URL = baseUrl;
			USER_CREATE = BASE_URL + GRAPH_API_USERS_CREATE;
			USER_LOGIN = BASE_URL + GRAPH_API_USERS_LOGIN;
			USER_UPDATE = BASE_URL + GRAPH_API_USERS_UPDATE;
			MONITOR_REPORT = BASE_URL + GRAPH_API_MONITOR_REPORT;
			// The template is rebuilt too, because PLACES_UPDATE formats it on each call.
			PLACES_UPDATE_TEMPLATE = BASE_URL  + GRAPH_API_PLACE_UPDATE;
			PLACES_GET = BASE_URL  + GRAPH_API_PLACES_GET;
			EVENTS_GET = BASE_URL  + GRAPH_API_EVENTS_GET;
		}
	}
	
	/**
	 * Fills the %s slot, e.g. placeId "abc" gives BASE_URL + "/2/places/abc/update".
	 */
	public static String PLACES_UPDATE(String placeId) {
		return String.format(PLACES_UPDATE_TEMPLATE, placeId);
	}
}
