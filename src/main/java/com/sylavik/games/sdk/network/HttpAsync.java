/*
 * Encodes the parameter map with DialogManager.toQueryString and sends it with HttpUtil.postBody
 * on the background executor, then hands the outcome to the Callback through MainThread.post.
 * Status and body are read on the worker thread. A status of 200 leads to onSuccess, and any other
 * status or any thrown exception leads to onError.
 */
package com.sylavik.games.sdk.network;

import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.MainThread;

import java.net.HttpURLConnection;
import java.util.Map;

public class HttpAsync {

    public static void post(final String url, final Map<String, String> params, final Callback<String> callback) {
        BackgroundExecutor.execute(new SafeRunnable(new Runnable() {
            @Override
            public void run() {
                String paramsAppended = null;
                // A null or empty map leaves paramsAppended null, which postBody skips, so the
                // POST goes out with no body.
                if (params != null && params.size() > 0) {
                    paramsAppended = DialogManager.toQueryString(params);
                }
                try {
                    final HttpResponse response = HttpUtil.postBody(url, paramsAppended, null);

                    // The status is read before readBody because readBody disconnects. On a 4xx or
                    // 5xx, the input stream throws inside readBody, so the body comes back empty.
                    final int responseCode = response.getStatusCode();
                    final String responseBody = response.readBody();
                    // Even with no callback, the request is still sent and its body read, which
                    // also disconnects it.
                    if (callback == null) {
                        return;
                    }
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only exactly 200 counts as success: a 404 gives onError with code
                            // 404, and a 201 or 204 also goes to onError.
                            if (HttpURLConnection.HTTP_OK == responseCode) {
                                callback.onSuccess(responseBody);
                            } else {
                                callback.onError(new Exception("Url is:" + url), responseCode);
                            }
                        }
                    });
                } catch (final Exception e) {
                    if (callback == null) {
                        return;
                    }
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // HTTP_EXCEPTION is passed as the code whenever the request throws,
                            // since no status was read.
                            callback.onError(e, ErrorMessages.HTTP_EXCEPTION);
                        }
                    });
                }
            }
        }));
    }

}
