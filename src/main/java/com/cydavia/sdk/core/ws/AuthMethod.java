/*
 * Each constant carries its wire name in value.
 */
package com.cydavia.sdk.core.ws;

/**
 * The JSON method names of the authentication calls, like CatalogMethod for the catalog.
 */
public enum AuthMethod {
  AuthenticateUser("com.cydavia.eas.user.authenticate"),
  UpdateToken("com.cydavia.eas.user.updatetoken");

  private final String value;

  private AuthMethod(String val) {
    value = val;
  }

  /**
   * The raw wire name, sent as the request method.
   */
  @Override
  public String toString() {
    return value;
  }
}
