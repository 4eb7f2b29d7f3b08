package com.cydavia.sdk.core.ws;

import java.util.HashMap;

import unnamed.ResponseParser;

/**
 * Sends the session token to the server.
 * 
 */
public class UpdateTokenRequest extends JsonRpcRequest<Void> {

  public UpdateTokenRequest(String url, String methodName, HashMap<String, ? extends Object> params, int callerId) {
    super(url, methodName, params, callerId, 1.0f);
  }

  @Override
  protected HttpDataReader createReader(String url) {
    return new HttpDataReader(url);
  }

  @Override
  protected ResponseParser<Void> createParser() {
    // A null parser makes BaseRequest return the raw stream. ConnectionManager.updateToken
    // discards the result anyway.
    return null;
  }

}
