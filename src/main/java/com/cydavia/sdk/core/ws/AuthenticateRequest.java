package com.cydavia.sdk.core.ws;

import com.cydavia.sdk.core.EASEWebserviceMethod;
import com.cydavia.sdk.core.model.SessionInfo;

import java.util.HashMap;

import unnamed.AuthParser;
import unnamed.ResponseParser;

/**
 * Authenticates EASE user credentials and critical information.
 * 
 */
public class AuthenticateRequest extends JsonRpcRequest<SessionInfo> {

  /**
   * Sent as "!version". The "jsonrpc" field is always "2.0" regardless of this value.
   */
  private static float jsonRpcVersion = 1f;

  public AuthenticateRequest(String url, AuthMethod methodName, HashMap<String, ? extends Object> params, EASEWebserviceMethod callerId) {
    super(url, methodName.toString(), params, callerId.toInt(), jsonRpcVersion);
  }

  @Override
  protected HttpDataReader createReader(String url) {
    return new HttpDataReader(url);
  }

  @Override
  protected ResponseParser<SessionInfo> createParser() {
    // Converts the response bytes into the SessionInfo returned by getResult().
    return new AuthParser();
  }

}
