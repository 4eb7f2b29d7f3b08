/*
 * Only GET and POST are offered; no other HTTP verb exists here.
 */
package com.cydavia.sdk.core.ws;

/**
 * HTTP verb used by HttpDataReader.
 */
public enum RequestMethod {
  GET, POST
}
