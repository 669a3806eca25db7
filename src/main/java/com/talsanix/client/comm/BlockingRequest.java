/*
 * Fetches one typed object with a blocking GET: it queues a GsonObjectRequest on the shared
 * NetworkRequestQueue and waits on a Volley RequestFuture for up to three attempts. Before the
 * loop it creates the queue if needed and cancels queued requests tagged UI_GET_DATA. A server
 * error whose body parses as ServerError with a not-logged-in or missing-token code triggers a
 * login, a two-second pause and a retry. Other failures are sent to the MessageListener as text,
 * and the loop moves on to its next attempt.
 */
package com.talsanix.client.comm;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.talsanix.client.MessageListener;
import com.talsanix.client.PlacerLog;
import com.talsanix.client.PlacerService;
import com.talsanix.client.TogglerSignalStrengthCallback;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class BlockingRequest<T> {
	/**
	 * Exceptions thrown by the listener are logged and swallowed, so a faulty listener cannot end
	 * the retry loop.
	 */
	private void sendReport(final MessageListener callback, String message) {
		if (callback != null) {
			try {
				callback.onMessage(message);
			} catch (Exception e) {
				PlacerService.logException(e);
			}		
		}
	}
	public T performRequest (Context context, String url, Class<T> clazz, Map<String, String> params, final MessageListener callback) {	
	    
		if (!NetworkRequestQueue.isInitialized()) {
			// The queue is built with the application context, so it does not hold on to the
			// caller's Context.
			NetworkRequestQueue.Init(context.getApplicationContext());
		}    	
		
    	// Drops pending UI fetches; a request built below for a places or events URL carries this
    	// same tag.
    	NetworkRequestQueue.cancelTag(GsonObjectRequest.COMM_TAG.UI_GET_DATA);
		// try up to three times until the request succeeds
    	T response = null;
    	for(int i = 0; i < 3; i++) {
    		try {
    			if(!GsonObjectRequest.isServerCommunicationAvailable()) {
    				// Without an access token the attempt waits two seconds once, then sends the
    				// request anyway.
    				Thread.sleep(2000);
    			}
    			RequestFuture<T> future = RequestFuture.newFuture();
		    	// The future serves as both the success and the error listener; a null body with
		    	// type Void makes it a plain GET.
		    	GsonObjectRequest<Void, T> request = new GsonObjectRequest<Void, T>(Request.Method.GET, 
		    																		GsonObjectRequest.constructURL(url, params), 
		    																		true, 
		    																		null, 
		    																		Void.TYPE, 
		    																		clazz, 
		    																		future, 
		    																		future);
				
		    	NetworkRequestQueue.add(request);
		    	// Blocks the calling thread until delivery; a failure surfaces as an
		    	// ExecutionException that wraps the VolleyError.
		    	response = future.get();
		    	
		    	break;
			} catch (InterruptedException e) {
				// An interrupt ends all attempts and returns whatever response holds, which is
				// null here.
				break;
			} catch (ExecutionException e) {
				VolleyError error = (VolleyError)e.getCause();
				if (error != null) { 
					if (error.networkResponse != null) {
						ServerError err = null;						
						try	{
							// If the body is not valid ServerError JSON, the exception is ignored
							// and err stays null.
							err = TogglerSignalStrengthCallback.createGson().fromJson(new String(error.networkResponse.data), ServerError.class);
						}catch(Exception ex) {
							
						}
						if(err != null) {
							// Codes 1002 and 1004 both mean the session must be re-established.
							if (err.getErrorCode() == Endpoints.SRV_ERR_CODE_USER_NOT_LOGGED_IN || 
								err.getErrorCode() == Endpoints.SRV_ERR_CODE_MISSING_ACCESS_TOKEN) {
								PlacerLog.logError("calling login after USER_NOT_LOGGED_IN error");
								try {
									PlacerService.sendLogin(context);
									Thread.sleep(2000);
									// The retry after login still uses up one of the three
									// attempts.
									continue;
								} catch (InterruptedException e1) {
									break;
								}
							} else {
								PlacerLog.logError(error.networkResponse.toString());
								sendReport(callback, error.networkResponse.toString());
							}
						} else {						
							String errMsg = "Unable to parse:";
							errMsg += error.networkResponse != null ? new String(error.networkResponse.data) : "";
							sendReport(callback, errMsg);
						}
					} else {
						sendReport(callback, error.getMessage());							
					}
				}
			}
    	}
    	
    	// Null when no attempt succeeded.
    	return response;    	
	}
}
