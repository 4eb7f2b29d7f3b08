/*
 * A runtime exception, so callers need not declare it; each constructor fills only part of the
 * state.
 */
package com.cydavia.sdk.core;

/**
 * Unchecked error of the Cydavia web-service client: carries the HTTP or server code, the message
 * and, when there is one, the raw JSON body of the reply.
 */
public class EASError extends RuntimeException {

  /**
   * Stays 0 when the error is built from a message and JSON, or from a cause alone.
   */
  private int code;
  /**
   * Null unless the (msg, jsonString) constructor was used.
   */
  private String jsonString;

  public EASError(int code, String msg, Throwable cause) {
    super(msg, cause);
    this.code = code;
  }

  public EASError(int code, String msg) {
    super(msg);
    this.code = code;
  }

  public EASError(String msg, String jsonString) {
    super(msg);
    this.jsonString = jsonString;
  }

  public EASError(Throwable cause) {
    super(cause);
  }

  public int getCode() {
    return code;
  }

  public String getJSONString() {
    return jsonString;
  }
}
