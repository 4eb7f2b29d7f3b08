/*
 * A checked exception, so parsing code must declare or catch it.
 */
package com.cydavia.sdk.core.ws;

/**
 * Checked error for a response body that cannot be used; keeps the raw body when known.
 */
public class ParseException extends Exception {

  /**
   * Null when the message-only constructor was used.
   */
  private String jsonString;

  public ParseException(String msg) {
    super(msg);
  }

  public ParseException(String msg, String jsonString) {
    super(msg);
    this.jsonString = jsonString;
  }

  public String getJSONString() {
    return jsonString;
  }
}
