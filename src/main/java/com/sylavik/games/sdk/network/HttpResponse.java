/*
 * Wraps an opened HttpURLConnection to read its status and its whole body as UTF-8 text. Reading
 * the body also disconnects, so it is the last call made on a response.
 */
package com.sylavik.games.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse {

    public final HttpURLConnection connection;

    /**
     * Null is rejected here so the other methods can use connection without checks.
     */
    public HttpResponse(HttpURLConnection connection) throws Exception {
        if (connection == null) {
            throw new IOException("HttpURLConnection is null");
        }
        this.connection = connection;
    }

    public void disconnect() {
        try {
            connection.disconnect();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public int getStatusCode() throws Exception {
        return connection.getResponseCode();
    }

    /**
     * Bytes are gathered in 1 KB chunks and decoded only once the stream ends, so a multi-byte
     * UTF-8 character split across chunks still decodes. result is assigned only after that full
     * decode succeeds.
     */
    public String readBody() {
        String result = "";
        try (InputStream is = connection.getInputStream();
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            int len;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            result = baos.toString("UTF-8");
        } catch (Throwable t) {
            // read errors are ignored; the body read so far (or empty) is returned
        } finally {
            disconnect();
        }
        return result;
    }
}
