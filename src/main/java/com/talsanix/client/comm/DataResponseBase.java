/*
 * Base for typed server responses that carry an error text, a result word and a list of items;
 * checkHeader turns an error field or a non-SUCCESS result into a PlacerApiException.
 */
package com.talsanix.client.comm;

import com.talsanix.client.PlacerApiException;

import java.util.ArrayList;

public abstract class DataResponseBase<T> {

	DataResponseBase() { }

	private String error = null;
	private String result = null;
		
	ArrayList<T> data;
	
	public ArrayList<T> getData() {
		return data;
	}

	public String getError() {
		return error;
	}
	
	public boolean isError() {
		return error != null;
	}
	
	public boolean isResultSuccess() {
		// The comparison ignores case, and a missing result counts as failure.
		return result != null && result.equalsIgnoreCase("SUCCESS");
	}
	
	/**
	 * Throws PlacerApiException if the response reports an error or its result isn't SUCCESS
	 */
	public void checkHeader(){
		
		// The error check runs first, so its message wins over the generic one.
		if(isError()){
			throw new PlacerApiException(getError(), "error", 0, null, null);
		}
		
		if(!isResultSuccess()){
			throw new PlacerApiException("Placer request failed", "error", 0, null, null);
		}
	}
}
