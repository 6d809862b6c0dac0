/*
 * Builds requests the same way as HttpUtil, except that get takes a header map instead of a user
 * agent. Each helper calls request, which applies only the non-empty parts and executes
 * immediately, returning the unread response.
 */
package com.sylavik.games.sdk.network;

import android.text.TextUtils;

import java.util.Map;

public class HttpUtilWithMap {

    /**
     * Sends a GET with no body or user agent; only the given headers are added.
     */
    public static HttpResponse get(String url, Map<String, String> headers) throws Exception {
        return HttpUtilWithMap.request("get", url, null, headers, null, null);
    }

    public static HttpResponse postBody(String url, String body, String userAgent) throws Exception {
        return HttpUtilWithMap.request("post", url, body, null, userAgent, null);
    }

    public static HttpResponse postWithType(String url, String body, String userAgent, String contentType) throws Exception {
        return HttpUtilWithMap.request("post", url, body, null, userAgent, contentType);
    }

    public static HttpResponse postWithParams(String url, String body, Map<String, String> headers, String userAgent, String contentType) throws Exception {
        return HttpUtilWithMap.request("post", url, body, headers, userAgent, contentType);
    }

    /**
     * As in HttpUtil, only lowercase "post" selects POST, for example "post" gives POST while
     * "POST" stays GET. An empty body, user agent or content type is skipped, so the default JSON
     * content type applies only when a body is present.
     */
    public static HttpResponse request(String method, String url, String body, Map<String, String> headers, String userAgent, String contentType) throws Exception {
        HttpRequest request = HttpRequest.create().setUrl(url);
        if (method.equals("post")) {
            request.setMethod(HttpRequest.METHOD_POST);
        }
        if(!TextUtils.isEmpty(body)) {
            request.setBody(body);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            request.setUserAgent(userAgent);
        }
        if (!TextUtils.isEmpty(contentType)) {
            request.setContentType(contentType);
        }
        // Headers go through addHeader, so entries with empty names or null values are dropped,
        // and a null or empty map adds none.
        if (headers != null && headers.size() != 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return request.execute();
    }
}
