/*
 * Static entry points that turn end-user, device and event operations into HTTP calls against
 * paths built by DeviceIdentity.buildUrl. The logins and the blocking event upload use a lazily
 * built SyncRestClient; loginForAccessToken and sendEventsSync pass its reply through
 * parseResponse, which yields a JSONObject or throws PGException or IOException. The other calls
 * are queued on a lazily built AsyncRestClient and report through a ResponseListener, usually
 * JsonCallback or StringCallback. The ids stored by setDeviceId and setAlternateId are static
 * state, read by addDeviceIdentity each time a credential form is built.
 */
package com.evtaria.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGEventListener;
import com.evtaria.api.PGException;
import com.evtaria.core.PgLogger;
import com.evtaria.sensor.service.DeviceIdentity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NoHttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST API used by the client to authenticate or interact with the service.
 */
public final class RestApi {    
	
	/**
	 * Primary device id and its type, stored by setDeviceId; sent as pa_id and pa_id_type in
	 * credential forms, and used as the optOut path segment.
	 */
	private static String paId;
    private static String paIdType;
    /**
     * Optional second id; addDeviceIdentity sends this pair only when the id is non-empty,
     * whatever the type holds.
     */
    private static String alternatePaId;
    private static String alternatePaIdType;

    private RestApi() {
        // this is a utility class
    }

    /**
     * Splits at the first colon: "com.example.game:secret" gives ("com.example.game", "secret"),
     * "a:b:c" gives ("a", "b:c"), and a value with no colon gives (value, ""), so client_secret is
     * then sent empty.
     */
    private static Pair<String, String> splitClientCredentials(String clientCredentials) {
        Pair<String, String> pair;
        int colon = clientCredentials.indexOf(':');
        if (colon >= 0) {
            pair = Pair.create(clientCredentials.substring(0, colon), clientCredentials.substring(colon + 1));
        }
        else {
            pair = Pair.create(clientCredentials, "");
        }
        return pair;
    }

    private static AsyncRestClient client;

    /**
     * Created on first use and then shared by every asynchronous call; resetRetries runs only at
     * creation.
     */
    private static AsyncRestClient getClient() {
        if (client == null) {
            client = new AsyncRestClient();
            client.resetRetries();
        }
        return client;
    }

    /**
     * Performs a login synchronously to retrieve the 'access token'
     *
     * @param clientCredential with an optional secret (e.g. <tt>com.example.game:secret</tt>
     * @param username         of the end user
     * @param password         of the end user
     * @return the 'access token'
     * @throws PGException if authentication is unsuccessful
     */
    public static String loginForAccessToken(
            String clientCredential, String username, String password) throws PGException, IOException {

        // Same form as loginResponse and loginAsync: client id and secret from the credential,
        // user name, password, grant_type=password, then the device ids.
        Pair<String, String> creds = splitClientCredentials(clientCredential);
        FormParams params = new FormParams()
                .add("client_id", creds.first)
                .add("client_secret", creds.second)
                .add("username", username)
                .add("password", password)
                .add("grant_type", "password");
        addDeviceIdentity(params);
        String url = "/userlogin";
        // This is a synchronous POST with a 2000 ms timeout, so the credentials travel in the body.
        // An error status becomes a PGException or IOException in parseResponse.
        JSONObject object = parseResponse(getSyncClient().execute(new BodyRequest(DeviceIdentity.buildUrl(url), params)));
        // A reply without access_token yields an empty string rather than an exception; so does a
        // JSON array reply, since it is wrapped as {"array": ...}.
        return object.optString("access_token");
    }

    public static void optOut(ResponseListener listener){
        FormParams params = null;
        // Uses the paId stored by setDeviceId as the last path segment, without URL encoding and
        // with no form parameters.
        String url = "/optout/"+ paId;
        getClient().enqueueGet(DeviceIdentity.buildUrl(url), params, listener);
    }

    /**
     * Appends the stored ids to a credential form; the alternate pair is left out when
     * alternatePaId is null or empty, so such a form gets two identity fields instead of four.
     */
    private static void addDeviceIdentity(FormParams params) {
        params.add("pa_id", paId);
        params.add("pa_id_type", paIdType);
        if (!TextUtils.isEmpty(alternatePaId)) {
            params.add("alternate_pa_id", alternatePaId);
            params.add("alternate_pa_id_type", alternatePaIdType);
        }
    }

    /**
     * Sends the on/off state of each sensor the device has as one save operation; an empty or null
     * token returns before anything is built.
     */
    public static void sendSensorSettings(String at, Context context){
        if (TextUtils.isEmpty(at))
            return;

        JSONArray dataArray = new JSONArray();

        // Each block below is independent, so a sensor the device lacks is simply left out of the
        // data array.
        if (DeviceIdentity.hasLocationSensor(context)) {
            try {
                JSONObject locationSensorObj = new JSONObject();
                locationSensorObj.put("name", "location_sensor");
                locationSensorObj.put("value", DeviceIdentity.isLocationSensorOn(context) ? "on" : "off");
                dataArray.put(locationSensorObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (DeviceIdentity.hasRunningAppSensor(context)) {
            try {
                JSONObject runningAppSensorObj = new JSONObject();
                runningAppSensorObj.put("name", "running_app_sensor");
                runningAppSensorObj.put("value", DeviceIdentity.isRunningAppSensorOn(context) ? "on" : "off");
                dataArray.put(runningAppSensorObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (DeviceIdentity.hasInstalledAppSensor(context)) {
            try {
                JSONObject installedAppSensor = new JSONObject();
                installedAppSensor.put("name", "installed_app_sensor");
                installedAppSensor.put("value", DeviceIdentity.isInstalledAppSensorOn(context) ? "on" : "off");
                dataArray.put(installedAppSensor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(DeviceIdentity.hasFacebookSensor(context)){
            try {
                JSONObject facebookSensorObj = new JSONObject();
                facebookSensorObj.put("name", "facebook_sensor");
                facebookSensorObj.put("value", DeviceIdentity.isFacebookSensorOn(context) ? "on" : "off");
                dataArray.put(facebookSensorObj);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        // Nothing is sent when no sensor is present. With only a location sensor that is on, the
        // body is [{"operation":"save","data":[{"name":"location_sensor","value":"on"}]}].
        if(dataArray.length() > 0){
            try {
                JSONObject payload = new JSONObject();
                payload.put("operation", "save");
                payload.put("data", dataArray);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(payload);
                // The token goes into the query string as given, without URL encoding; the reply
                // reaches only the default JsonCallback, which logs it.
                String url =  "/settings?access_token="+at;
                byte[] postData = jsonArray.toString().getBytes();
                getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", postData, new JsonCallback());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Saves facebook_sensor as on whatever its stored state, and hands the reply to a
     * FacebookAuthListener built from the caller's listener, context and token. On a device
     * without the Facebook sensor nothing is sent and the caller's listener gets no callback.
     */
    public static void enableFacebookSensor(String at, Context context, boolean overWrite, PGEventListener listener){
        JSONArray dataArray = new JSONArray();

        if (DeviceIdentity.hasFacebookSensor(context)) {
            try {
                JSONObject facebookSensorObj = new JSONObject();
                facebookSensorObj.put("name", "facebook_sensor");
                facebookSensorObj.put("value", "on");
                dataArray.put(facebookSensorObj);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        if(dataArray.length() > 0){
            try {
                JSONObject payload = new JSONObject();
                payload.put("operation", "save");
                payload.put("data", dataArray);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(payload);
                String url =  "/settings?access_token="+at;
                byte[] postData = jsonArray.toString().getBytes();

                FacebookAuthListener fbListener = new FacebookAuthListener(listener, context, at);
                getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", postData, fbListener);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * initiates the lookup of all the end user's settings
     *
     * @param at       the 'access token' for authenticated calls
     * @param callback which contains the resulting json
     */
    public static void getSettings(String at, JsonCallback callback) {
        // Here the token is passed as a form parameter of the GET, while the other token calls
        // append it to the URL by hand.
        FormParams params = new FormParams()
                .add("access_token", at);
        getClient().enqueueGet(DeviceIdentity.buildUrl("/settings"), params, callback);
    }

    /**
     * sets a device identity for future calls
     *
     * @param deviceId   the unique identity of the end user's device
     * @param deviceType the type of device id
     */
    public static void setDeviceId(String deviceId, String deviceType) {
    	System.out.println("Devic ID: "+deviceId);
        // Only the stored values change; forms built earlier keep the ids they already had.
        paIdType = deviceType;
        paId = deviceId;
    }

    /**
     * asynchronously sends client device information
     *
     * @param at         the 'access token' for authenticated calls
     * @param deviceData the information gathered about the device as json
     * @param callback   which contains the resulting json
     */
    public static void sendDeviceInfo(String at, String deviceData, StringCallback callback) {
        PgLogger.INSTANCE.debug("RESTClient", "sending device info");
        String url = "/device?access_token=" + at;
        // deviceData is sent as the raw JSON body in the platform default charset; a null
        // deviceData throws NullPointerException here instead of reaching the callback.
        getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", deviceData.getBytes(), callback);
    }

    /**
     * registers an end user to the server asynchronously
     *
     * @param clientCredential with an optional secret (e.g. <tt>com.example.game:secret</tt>
     * @param username         of the end user
     * @param password         of the end user
     * @param callback         which contains the resulting json
     */
    public static void createPersonalAgent(
            String clientCredential, String username, String password, JsonCallback callback) {
        // Same credential form as login but without grant_type, posted asynchronously; the result
        // arrives in callback.
        Pair<String, String> creds = splitClientCredentials(clientCredential);
        FormParams params = new FormParams()
                .add("client_id", creds.first)
                .add("client_secret", creds.second)
                .add("username", username)
                .add("password", password);
        addDeviceIdentity(params);

        String url =  "/personalagent";
        getClient().enqueuePost(DeviceIdentity.buildUrl(url), params, callback);
    }

    public static void sendUserData(String appKey, String at, String partnerUserId, String advertisingId,
                                    JsonCallback callback) {
        // Body shape is {"app_key": appKey, "data": {"partner_user_id": ..., "advertiser_id":
        // ...}}; JSONObject.put with a null value removes the key, so a null id is simply absent.
        JSONObject payload = new JSONObject();

        try {
            payload.put("app_key", appKey);

            JSONObject dataObject = new JSONObject();
            dataObject.put("partner_user_id", partnerUserId);
            dataObject.put("advertiser_id", advertisingId);
            payload.put("data", dataObject);
        }catch(JSONException e){
            e.printStackTrace();
        }

        String url = "/user/1.0?access_token=" + at;
        getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", payload.toString().getBytes(), callback);
    }

    public static void sendEvents(String at, JSONArray events, final JsonCallback callback) {
        byte[] postData;
        // A null event array becomes an empty body rather than the text "null", so the request is
        // still sent.
        if(events == null){
            postData = new byte[0];
        }else{
            postData = events.toString().getBytes();
        }

        String url = "/events/2.0?access_token=" + at;
        getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", postData, callback);
    }

    private static SyncRestClient syncClient;

    /**
     * Created once, on the first synchronous call, with a timeout of 2000 that every later call
     * keeps.
     */
    private static SyncRestClient getSyncClient() throws PGException {
        if (syncClient == null) {
            syncClient = new SyncRestClient();
            syncClient.setTimeout(2000);
        }
        return syncClient;
    }

    /**
     * Builds the same form as loginForAccessToken but returns the raw response, so the caller sees
     * status and body without parseResponse turning errors into exceptions.
     */
    public static RestResponse loginResponse(String clientCredential, String username, String password)
            throws PGException, IOException {
        Pair<String, String> creds = splitClientCredentials(clientCredential);
        FormParams params = new FormParams()
                .add("client_id", creds.first)
                .add("client_secret", creds.second)
                .add("username", username)
                .add("password", password)
                .add("grant_type", "password");
        addDeviceIdentity(params);
        String url = "/userlogin";
        return getSyncClient().execute(new BodyRequest(DeviceIdentity.buildUrl(url), params));
    }

    /**
     * Below status 400: a null or empty body gives {}, a body starting with { is parsed as is, one
     * starting with [ is wrapped, so "[1,2]" becomes {"array":[1,2]}, and any other text gives {}.
     * Status 400 or above always throws.
     */
    private static JSONObject parseResponse(RestResponse response) throws PGException, IOException {
        try {
            if(response == null){
                // NoHttpResponseException is an IOException, not a JSONException, so it leaves the
                // method unchanged by the catch below.
                throw new NoHttpResponseException("No response from server");
            }

            String rawResponse = response.getBody();
            if (response.getStatusCode() >= 400) {
                if(rawResponse == null)
                    throw new IOException("Server Error");

                JSONObject jsonResponse = new JSONObject(rawResponse);
                Integer errorCode;
                // Error bodies come in two shapes: with "error" and "code", the error text is the
                // message; with "error" alone, error_description is the message and error is read
                // as the code. Any other error body is a plain IOException.
                if (jsonResponse.has("error") && jsonResponse.has("code")) {
                    PgLogger.INSTANCE.debug("BOO", jsonResponse.toString());
                    // A non-numeric code leaves the error code null.
                    errorCode = jsonResponse.optString("code").matches("-?\\d+") ? Integer.valueOf(jsonResponse.optString("code")) : null;
                    // 1402 marks an invalid access token; reRegister runs before the exception is
                    // thrown, so the caller still receives the failure.
                    if (errorCode != null && errorCode.intValue() == 1402) {
                        PgLogger.INSTANCE.error("RESTClient", "Invalid access token...");
                        PGAgent.reRegister();
                    }
                    throw new PGException(jsonResponse.optString("error"), errorCode);
                }else if(jsonResponse.has("error")){
                    PgLogger.INSTANCE.debug("BOO", jsonResponse.toString());
                    // A textual error, such as "invalid_grant", leaves the error code null.
                    errorCode = jsonResponse.optString("error").matches("-?\\d+") ? Integer.valueOf(jsonResponse.optString("error")) : null;
                    if (errorCode != null && errorCode.intValue() == 1402) {
                        PgLogger.INSTANCE.error("RESTClient", "Invalid access token...");
                        PGAgent.reRegister();
                    }
                    throw new PGException(jsonResponse.optString("error_description"), errorCode);
                }
                else {
                    throw new IOException("Server Error");
                }
            }
            else return (rawResponse == null || rawResponse.length() == 0) ? new JSONObject() :
                    rawResponse.trim().startsWith("{") ? new JSONObject(rawResponse) :
                            rawResponse.trim().startsWith("[") ? new JSONObject("{array: " + rawResponse + "}") :
                                    new JSONObject();
        }
        catch (JSONException e) {
            // Malformed JSON in either a success or an error body surfaces as IOException with the
            // JSONException as its cause.
            throw new IOException(e);
        }
    }

    /**
     * A null or empty id stops addDeviceIdentity from sending the alternate pair.
     */
    public static void setAlternateId(String alternateDeviceId, String alternateDeviceType) {
        alternatePaIdType = alternateDeviceType;
        alternatePaId = alternateDeviceId;
    }

    public static String getAlternateId() {
        return alternatePaId;
    }

    public static String getAlternateIdType() {
        return alternatePaIdType;
    }

    public static void sendExternalUserId(String at, String externalUserId, StringCallback callback) {
        PgLogger.INSTANCE.debug("RESTClient", "sending external user id");
        String url;
        try {
            // The external id is URL-encoded as UTF-8 for a path segment, so "a b&c" becomes
            // "a%20b%26c".
            url = "/personalagent/partner/" + URLEncoder.encode(externalUserId, "utf-8").replace("+", "%20") + "?access_token=" + at;
            getClient().enqueuePut(DeviceIdentity.buildUrl(url), "application/string", callback);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this catch is not reached in practice; if it
            // were, no request would be queued.
            e.printStackTrace();
        }

    }

    public static void loginAsync(String clientCredential, String username, String password, JsonCallback callback) {
        // The reply goes through JsonCallback.onResponse, so an error status reaches the
        // callback's logFailure as the exception built by parseResponse.
        Pair<String, String> creds = splitClientCredentials(clientCredential);
        FormParams params = new FormParams()
                .add("client_id", creds.first)
                .add("client_secret", creds.second)
                .add("username", username)
                .add("password", password)
                .add("grant_type", "password");
        addDeviceIdentity(params);
        String url = "/userlogin";
        // This async login is a POST, like the synchronous logins.
        getClient().enqueuePost(DeviceIdentity.buildUrl(url), params, callback);
    }

    public static void sendUserDataWithSizeZero(String appKey, String at, String partnerUserId, String advertisingId,
                                                JsonCallback callback) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("app_key", appKey);

            JSONObject dataObject = new JSONObject();
            dataObject.put("partner_user_id", partnerUserId);
            dataObject.put("advertiser_id", advertisingId);
            payload.put("data", dataObject);
        }catch(JSONException e){
            e.printStackTrace();
        }

        // Same body as sendUserData; the only difference is the extra size=0 query parameter.
        String url = "/user/1.0?access_token=" + at + "&size=0";
        getClient().enqueueBytes(DeviceIdentity.buildUrl(url), "application/json", payload.toString().getBytes(), callback);
    }

    /**
     * Unlike sendEvents this blocks, takes the events as a string and discards the parsed reply;
     * only a missing response, an error status or bad JSON reaches the caller, as PGException or
     * IOException.
     */
    public static void sendEventsSync(String at, String postData) throws PGException, IOException {
        byte[] data;
        if(postData == null) data = new byte[0];
        else data = postData.getBytes();
        String url = "/events/2.0?access_token=" + at;
        RestResponse response = getSyncClient().execute(new BodyRequest(DeviceIdentity.buildUrl(url),
                "application/json", data));
        parseResponse(response);
    }

    public static void registerPersonalAgent(String clientCredential, String username, String password) {
        Pair<String, String> creds = splitClientCredentials(clientCredential);
        FormParams params = new FormParams()
                .add("client_id", creds.first)
                .add("client_secret", creds.second)
                .add("username", username)
                .add("password", password);
        addDeviceIdentity(params);
        String url =  "/personalagent";
        // Same form as createPersonalAgent, but queued through enqueueGet with no listener, so no
        // result reaches the caller.
        getClient().enqueueGet(DeviceIdentity.buildUrl(url), params);
    }

    /**
     * Routes each response through parseResponse: the parsed object goes to onSuccess, and any
     * exception, including one thrown by an overriding onSuccess, goes to logFailure. onError is
     * final, so transport errors also always reach logFailure.
     */
    public static class JsonCallback extends ResponseListener {
        @Override
        public void onResponse(RestResponse response) {
            try {
                onSuccess(parseResponse(response));
            }
            catch (Exception e) {
                logFailure(e);
            }
        }

        @Override
        public final void onError(Exception e) {
            logFailure(e);
            PgLogger.INSTANCE.debug("RESTClient", "Error: " + e.getMessage());
        }

        /**
         * Default handler only logs; json is never null here because every return path of
         * parseResponse builds an object.
         */
        public void onSuccess(JSONObject json) {
            PgLogger.INSTANCE.debug("RESTClient", "Success: " + json.toString());
        }

        public void logFailure(Exception e) {
            PgLogger.INSTANCE.debug("RESTClient", "Fail: " + e.getMessage());
        }
    }

    /**
     * Passes the raw body to onSuccess below status 400 without JSON parsing. Error bodies need a
     * numeric "error": a text such as "invalid_grant" makes parseInt throw NumberFormatException,
     * which the catch sends to logFailure instead of a PGException.
     */
    public static class StringCallback extends ResponseListener {
        @Override
        public void onResponse(RestResponse response) {
            try {
                String result = response.getBody();
                if (response.getStatusCode() >= 400) {
                    if(result == null)
                        throw new IOException("Server Error");

                    JSONObject jsonResponse = new JSONObject(result);
                    if(jsonResponse.has("error")){
                        Integer errorCode = Integer.parseInt(jsonResponse.optString("error"));
                        if(errorCode.intValue() == 1402) {
                            PgLogger.INSTANCE.error("RESTClient", "Invalid access token...");
                            PGAgent.reRegister();
                        }
                        throw new PGException(jsonResponse.optString("error_description"), errorCode);
                    }
                    else {
                        throw new IOException("Server Error");
                    }
                }
                else onSuccess(result);
            }
            catch (Exception e) {
                logFailure(e);
            }
        }

        @Override
        public final void onError(Exception e) {
            logFailure(e);
            PgLogger.INSTANCE.debug("RESTClient", "Error: " + e.getMessage());
        }

        public void onSuccess(String result) {
            PgLogger.INSTANCE.debug("RESTClient", "Success: " + result.toString());
        }

        public void logFailure(Exception e) {
            PgLogger.INSTANCE.debug("RESTClient", "Fail: " + e.getMessage());
        }
    }
}
