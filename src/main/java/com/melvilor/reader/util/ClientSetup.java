/*
 * Supplies the socket factory and the host name check that HttpHelper gives its OkHttpClient. The
 * factory is the platform default. The verifier compares the handshake host with the configured
 * server's host and leaves every other host to the platform's verifier.
 */
package com.melvilor.reader.util;

import com.melvilor.reader.constant.AppConstants;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS 设置: HttpHelper 交给 OkHttpClient 的 SSLSocketFactory 与 HostnameVerifier
 */
public class ClientSetup {

    //平台默认的 SSLSocketFactory
    public static SSLSocketFactory defaultSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * 后台服务器(AppConstants.serverUrl() 的主机)直接放行，其它主机交给默认校验
     */
    public static class ServerHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            String serverHost = null;
            try {
                // The server host is read on each call, so a changed serverUrl takes effect at the
                // next handshake. A URL that URI.create rejects is logged and leaves serverHost
                // null, which sends every host to the default check.
                serverHost = URI.create(AppConstants.serverUrl()).getHost();
            } catch (IllegalArgumentException e) {
                LogUtils.info("ClientSetup", "bad server url");
            }
            // Host names are compared without regard to case.
            if (serverHost != null && serverHost.equalsIgnoreCase(hostname)) {
                return true;
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
