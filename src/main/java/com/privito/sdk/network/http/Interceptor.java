/*
 * Wraps execution: intercept gets a Chain whose proceed passes a request on and returns the
 * response.
 */
package com.privito.sdk.network.http;

import android.support.annotation.NonNull;

import java.io.IOException;

public interface Interceptor {
  @NonNull
  HttpResponse intercept(@NonNull Chain chain) throws IOException;

  interface Chain {
    @NonNull
    HttpResponse proceed(@NonNull HttpRequest request) throws IOException;
  }
}
