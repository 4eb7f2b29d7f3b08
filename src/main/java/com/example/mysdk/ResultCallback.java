/*
 * Receives a POST response body on success, or JSON error text on failure.
 */
package com.example.mysdk;

public interface ResultCallback {
	
	public void onSuccess(String response);
	
	public void onFailure(String msg);
}
