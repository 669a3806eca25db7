/*
 * Volley request that turns an optional body object into JSON or its toString text, sends it with
 * shared headers, and parses the response JSON into the output class. The constructor compares the
 * URL by prefix with Endpoints to set the tag, priority, retry policy and caching. It also gives
 * each request a sequential id used in debug logs. One static access token, set through
 * setAccessToken, is added to every request's headers and also tells callers whether server
 * communication is possible. Monitor reports longer than 200 characters are sent gzip-compressed
 * with a matching content type.
 */
package com.talsanix.client.comm;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talsanix.client.PlacerLog;
import com.talsanix.client.PlacerService;
import com.talsanix.client.TogglerSignalStrengthCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class GsonObjectRequest<R, T> extends Request<T> {

    /** What a request is for; requests are tagged with it so they can be cancelled by kind. */
    public enum COMM_TAG { CREATE, USER_MGMT, MONITOR, UI_GET_DATA, UI_SET_DATA }

    /** Default charset for JSON request. */
    private static final String PROTOCOL_CHARSET = "utf-8";

	private Response.Listener<T> mListener;
    protected Gson mGsonReceiver;
    protected Gson mGsonSender;
    private Class<R> mInputType;
    private Class<T> mOutputType;
    private R        mObject;
    private Priority mPriority = Priority.LOW;
    private boolean mOutgoingToJson = true;
    /**
     * Shared by all instances and read when headers are built, so a token set after construction
     * still applies.
     */
    private static String ACCESS_TOKEN = null;
    private int mRequestId;
    /**
     * incrementAndGet gives ids starting at 1.
     */
    private static AtomicInteger ID_GENERATOR = new AtomicInteger();


    public GsonObjectRequest(int method, String url, boolean outgoingToJson, R object, Class<R> inputType, Class<T> outputType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        mListener = listener;
        mInputType = inputType;
        mOutputType = outputType;
        mObject = object;
        mOutgoingToJson = outgoingToJson;
        mGsonSender = TogglerSignalStrengthCallback.createGson();
        mGsonReceiver = TogglerSignalStrengthCallback.createGson();

        // Branches are tried in order and the first prefix that matches wins; a URL with query
        // parameters from constructURL still matches its endpoint.
        if (url.startsWith(Endpoints.USER_CREATE)) {
            // 30-second timeout and five retries, with a backoff multiplier of 2 that lengthens
            // the timeout after each retry.
            _setRetryPolicy(1000 * 30, 5, 2);
            this.setTag(COMM_TAG.CREATE);
            this.mPriority = Priority.IMMEDIATE;
            this.setShouldCache(false);
        } else if (url.startsWith(Endpoints.USER_LOGIN)) {
            _setRetryPolicy(1000 * 30, 3, 3);
            this.setTag(COMM_TAG.USER_MGMT);
            this.mPriority = Priority.HIGH;
            this.setShouldCache(false);
        } else if (url.startsWith(Endpoints.MONITOR_REPORT)) {
            // no retry
            this.setTag(COMM_TAG.MONITOR);
            this.mPriority = Priority.LOW;
            // Zero retries, so a report that times out fails after a single attempt.
            _setRetryPolicy(1000 * 30, 0, 1);
            this.setShouldCache(false);
        } else if (url.startsWith(Endpoints.PLACES_GET) || url.startsWith(Endpoints.EVENTS_GET)) {
            // data that comes from the server to draw UI
            this.setTag(COMM_TAG.UI_GET_DATA);
            this.mPriority = Priority.NORMAL;
            _setRetryPolicy(1000 * 60, 1, 1);
            // Only these UI fetches may be served from the Volley cache, using the cache headers
            // parsed in parseNetworkResponse.
            this.setShouldCache(true);
        } else {
            // data sent to the server
            this.setTag(COMM_TAG.UI_SET_DATA);
            this.mPriority = Priority.NORMAL;
            _setRetryPolicy(1000 * 60, 5, 3);
            this.setShouldCache(false);
        }

        mRequestId = ID_GENERATOR.incrementAndGet();
        PlacerLog.logDebugMessage("Reqeust (" + mRequestId + "): " + url);
    }

    private void _setRetryPolicy(int timeout, int maxNumRetries, float backoffMultiplier) {
        this.setRetryPolicy(new DefaultRetryPolicy(timeout, maxNumRetries, backoffMultiplier));
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
    
    /**
     * The gzip stream must be closed before toByteArray so the trailer is written; the input uses
     * the platform default encoding.
     */
    public static byte[] compress(String str) throws IOException {  
          ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());  
          GZIPOutputStream gzip = new GZIPOutputStream(out);  
          gzip.write(str.getBytes());  
          gzip.close();
          byte[] outBytes = out.toByteArray();
          out.close();
          
          return outBytes;  
    }  
    
    /**
     * Appends key=value& for each entry with only the values URL-encoded; for example {"a":"b c"}
     * gives base?a=b+c&. A null or empty map returns base unchanged.
     */
    public static String constructURL(String base, Map<String, String> params) {
		StringBuilder url = new StringBuilder(base);
        if (params != null && params.size() > 0) {
        	url.append("?");
        	
        	for (Map.Entry<String, String> param : params.entrySet()) {
        		url.append(param.getKey()).append("=");
	        	url.append(URLEncoder.encode(param.getValue())).append("&");
        	}
        }
        
        return url.toString();
    }
    
    public static boolean isServerCommunicationAvailable() {
    	// True only for a non-null, non-empty token.
    	return !TextUtils.isEmpty(ACCESS_TOKEN);
    }

	
	@Override
	public byte[] getBody() {
        byte[] body = null;
        
        
        // A null object sends no body, as with the GETs that BlockingRequest issues.
        if (mObject != null ) {        	
        	String payload;
        	if (mOutgoingToJson) {
        		payload = mGsonSender.toJson(mObject, mInputType); 
        	} else {
        		payload = mObject.toString();
        	}
        	
        	PlacerLog.logDebugMessage("Request (id=" + mRequestId + ", url= " + getUrl() + "): " + payload);
			
			// Compression depends on the toString length and compresses toString, not the JSON
			// payload; if compress throws, body stays null.
			if (getUrl().startsWith(Endpoints.MONITOR_REPORT) && mObject.toString().length() > 200) {
				try {
					body = compress(mObject.toString());
				} catch (IOException e) {
				}
			} else {
		        try {
		            body = payload.getBytes(PROTOCOL_CHARSET);
		        } catch (UnsupportedEncodingException uee) {
		            uee.printStackTrace();
		            body = null;
		        }
			}
        }        
        
        return body;
    }
	@Override
	public String getBodyContentType() {
		// Uses the same condition as getBody, so the content type matches the compressed body.
		if (getUrl().startsWith(Endpoints.MONITOR_REPORT) && mObject.toString().length() > 200)
			return "application/json-gzip";
		return "application/json";
	}
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> result = new HashMap<String, String>();
		
		// Appends the SDK marker to the system's http.agent value.
		result.put("User-Agent", System.getProperties().getProperty("http.agent") + " PlacerAndroidSDK");
		result.put("Accept", "application/json");
		
		if (!TextUtils.isEmpty(ACCESS_TOKEN)) {
			result.put("access_token", ACCESS_TOKEN);
		}
		
		// Keep-Alive is requested for every URL except monitor reports.
		if(!getUrl().startsWith(Endpoints.MONITOR_REPORT))
			result.put("Connection", "Keep-Alive");
		
		return result;
	}
	
	@Override
	public Priority getPriority() {
		return mPriority;
	}
	
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            
            PlacerLog.logDebugMessage("Response (id=" + mRequestId + ") code=" + response.statusCode + " data: " + json);

            // JSON errors become a ParseError, which BlockingRequest receives as the cause of its
            // ExecutionException.
            return Response.success(mGsonReceiver.fromJson(json, mOutputType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	PlacerService.logException(e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	PlacerService.logException(e);
            return Response.error(new ParseError(e));
        }
    }
    
    public static void setAccessToken(String accessToken) {
    	ACCESS_TOKEN = accessToken;
    }
}
