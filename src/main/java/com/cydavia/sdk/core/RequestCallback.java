/*
 * Two outcomes: onSuccess receives the typed result, onFailure the thrown error.
 */
package com.cydavia.sdk.core;

/**
 * Callback of an asynchronous BaseRequest run.
 */
public interface RequestCallback<T> {

  void onSuccess(T result);

  void onFailure(Throwable error);
}
