/*
 * Receives an API call's result, or its failure with an error code.
 */
package com.sylavik.games.sdk.api;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable ex, int errorCode);
}
