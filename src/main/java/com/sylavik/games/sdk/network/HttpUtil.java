/*
 * Static helpers that build an HttpRequest from optional parts and execute it at once, returning
 * the unread HttpResponse. Every helper funnels into request.
 */
package com.sylavik.games.sdk.network;

import android.text.TextUtils;

import java.util.Map;

public class HttpUtil {

    public static HttpResponse get(String url, String userAgent) throws Exception {
        return HttpUtil.request("get", url, null, null, userAgent, null);
    }

    public static HttpResponse postBody(String url, String body, String userAgent) throws Exception {
        return HttpUtil.request("post", url, body, null, userAgent, null);
    }

    public static HttpResponse postWithType(String url, String body, String userAgent, String contentType) throws Exception {
        return HttpUtil.request("post", url, body, null, userAgent, contentType);
    }

    public static HttpResponse postWithParams(String url, String body, Map<String, String> headers, String userAgent, String contentType) throws Exception {
        return HttpUtil.request("post", url, body, headers, userAgent, contentType);
    }

    /**
     * The method must equal lowercase "post" to switch to POST; any other value, for example
     * "POST", keeps GET, and a null method throws NullPointerException. An empty body, user agent
     * or content type is left unset, so an empty body sends no payload and no Content-type.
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
        // Entries with an empty name or a null value are dropped by addHeader.
        if (headers != null && headers.size() != 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return request.execute();
    }
}
