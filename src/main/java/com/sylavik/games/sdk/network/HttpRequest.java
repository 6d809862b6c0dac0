/*
 * Builds one HTTPS request from fluent setters, then execute opens the connection, applies
 * timeouts, headers, method and body, and wraps the resulting connection in an HttpResponse. The
 * request is actually sent inside openConnection, because reading the response code there triggers
 * it. A 3xx with a Location header causes one manual reconnect to that location. The nested trust
 * manager and hostname verifier defer every check to the platform defaults, and
 * trustAllCertificates installs them on a connection.
 */
package com.sylavik.games.sdk.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequest {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_HEAD = "HEAD";

    /**
     * Replaced by setUrl, including by the redirect step, so after execute it holds the final URL.
     */
    public URL url;
    public String host;
    /**
     * Set by openConnection; after a redirect it is the reconnected connection, and that is the
     * one execute wraps.
     */
    public HttpsURLConnection connection;
    /**
     * Timeouts are in milliseconds, as HttpURLConnection takes them: 10 s to connect and 15 s to
     * read.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 15000;
    public boolean useCaches = false;
    /**
     * Limits the redirect step to one extra hop per request object. It is never reset, so reusing
     * the same object follows no further redirects.
     */
    public boolean followedRedirect = false;
    public String method = METHOD_GET;
    public String body = null;
    public String userAgent = null;
    /**
     * When this is null, a request with a body is sent as application/json;charset=UTF-8.
     */
    public String contentType = null;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addHeader filters them. Headers
     * are applied in map iteration order, not insertion order.
     */
    public final Map<String, String> headers = new ConcurrentHashMap<>();

    public static HttpRequest create() {
        return new HttpRequest();
    }

    /**
     * Throws MalformedURLException for a string without a protocol, so a relative redirect
     * Location fails here.
     */
    public HttpRequest setUrl(String url) throws MalformedURLException {
        this.url = new URL(url);
        return this;
    }

    public HttpRequest setHost(String host) {
        this.host = host;
        return this;
    }

    public HttpRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    /**
     * Checks the URL, sends the request through openConnection and returns a response over the
     * final connection; nothing is disconnected here.
     */
    public HttpResponse execute() throws Exception {
        if (this.url == null) {
            throw new IOException("URL is empty");
        }
        openConnection();
        return new HttpResponse(connection);
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public final void openConnection() throws Exception {
        try {
            // The cast needs an https URL. An http URL yields a plain HttpURLConnection, so the
            // cast throws ClassCastException, which is rethrown wrapped in Exception.
            this.connection = (HttpsURLConnection) this.url.openConnection();
            this.connection.setConnectTimeout(this.connectTimeout);
            this.connection.setReadTimeout(this.readTimeout);
            this.connection.setUseCaches(this.useCaches);
            this.connection.setRequestMethod(this.method);
            this.connection.setInstanceFollowRedirects(true);

            if (null != this.userAgent) {
                this.connection.setRequestProperty("User-Agent", this.userAgent);
            }

            if (!this.headers.isEmpty()) {
                for (Map.Entry<String, String> header : this.headers.entrySet()) {
                    this.connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Only POST turns output on; any other method, such as PUT, keeps doOutput at its
            // default of false.
            if (METHOD_GET.equals(this.method) || METHOD_HEAD.equals(this.method)) {
                this.connection.setDoOutput(false);
            } else if (METHOD_POST.equals(this.method)) {
                this.connection.setDoOutput(true);
            }
            if (null != this.host) {
                this.connection.setRequestProperty("Host", this.host);
            }
            // Writing a body needs doOutput, so a body only works with POST. With GET or HEAD,
            // getOutputStream throws and the error is rethrown wrapped.
            if (this.body != null) {
                if (this.contentType != null) {
                    this.connection.setRequestProperty("Content-type", this.contentType);
                } else {
                    this.connection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                }
                OutputStream out = this.connection.getOutputStream();
                out.write(this.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }

            // follow a single redirect manually
            if (this.connection.getResponseCode() >= 300 && this.connection.getResponseCode() < 400) {
                String location = this.connection.getHeaderField("Location");
                if (TextUtils.isEmpty(location)) {
                    location = this.connection.getHeaderField("location");
                }
                // After reconnecting, the same method, headers and body are sent again to the new
                // URL. A second 3xx is kept as the final response, because followedRedirect is
                // already true.
                if (!this.followedRedirect && !TextUtils.isEmpty(location)) {
                    this.followedRedirect = true;
                    this.connection.disconnect();
                    setUrl(location);
                    openConnection();
                }
            }
        } catch (Throwable t) {
            // Every failure, including one from the recursive redirect call, becomes a plain
            // Exception with the real cause in getCause. A failure during a redirect is therefore
            // wrapped twice.
            throw new Exception(t);
        }
    }

    public HttpRequest addHeader(String name, String value) {
        // Empty names and null values are skipped silently, and a repeated name overwrites the
        // earlier value.
        if (!TextUtils.isEmpty(name) && value != null) {
            this.headers.put(name, value);
        }
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Installs TrustAllManager and TrustAllHostnames on the given connection. Any setup failure is
     * printed, not thrown.
     */
    public void trustAllCertificates(HttpsURLConnection connection) throws Exception {
        try {
            TrustManager[] trustAllCerts = new TrustManager[1];
            TrustManager tm = new TrustAllManager();
            trustAllCerts[0] = tm;
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
            connection.setHostnameVerifier(new TrustAllHostnames());
            connection.setSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers every client and server check to the platform's default X509TrustManager, so it
     * accepts exactly the chains that manager accepts.
     */
    public static class TrustAllManager implements X509TrustManager {

        /**
         * Builds a new factory on every call. Init with a null KeyStore loads the system default
         * trust store, and the first X509TrustManager found is returned. Lookup failures become
         * CertificateException so the check methods keep their declared exception.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // Without a default manager, no issuers are advertised; the exception is not
                // rethrown because this method declares no checked exception.
                return new X509Certificate[0];
            }
        }

        @Override
        public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
    }

    /**
     * Delegates to the default hostname verifier, so it accepts the same hosts that verifier
     * would.
     */
    public static class TrustAllHostnames implements HostnameVerifier {

        @Override
        public boolean verify(String arg0, SSLSession arg1) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
        }
    }
}
