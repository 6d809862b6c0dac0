/*
 * Receives a request's outcome: the response, or a cause plus a status or error code.
 */
package com.sylavik.games.sdk.network;

public interface Callback<T> {

    void onSuccess(T response);

    void onError(Throwable throwable, int responseCode);

}
