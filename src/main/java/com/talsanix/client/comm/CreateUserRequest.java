/*
 * Holds the body of a user-creation request, with fields named as the JSON keys; type and os_type
 * are fixed for every instance.
 */
package com.talsanix.client.comm;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;

import org.json.JSONObject;

public class CreateUserRequest {

	String udid;
	String app_key;
	String type = "device";
	String os_type = "Android";
	String notifications_key;
	JsonObject device_info;
	
	public CreateUserRequest(String udid, String app_key, JSONObject device_info, String notificationKey) {
		this.udid = udid;
		this.app_key = app_key;
		// Reparses the org.json object's text into a Gson JsonObject, so it serializes as a nested
		// JSON object.
		this.device_info = (JsonObject) new JsonParser().parse(new StringReader(device_info.toString()));
		this.notifications_key = notificationKey;
	}
}
