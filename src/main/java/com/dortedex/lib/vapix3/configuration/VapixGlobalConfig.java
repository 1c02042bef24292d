package com.dortedex.lib.vapix3.configuration;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Process-wide settings applied to every VAPIX request: the trust manager used for HTTPS, a hook
 * to adjust each connection before it is sent and a hook to rewrite each request URL. Both hooks
 * leave the request unchanged by default.
 */
public final class VapixGlobalConfig {

    public interface ConnectionConfiguration {
        void customConfiguration(HttpURLConnection connection, VapixDevice device,
                                 CancellationToken cancellationToken);
    }

    public interface UrlConfiguration {
        URL configureUrl(URL url, VapixDevice device);
    }

    private static final ConnectionConfiguration CONNECTION_CONFIGURATION =
            new ConnectionConfiguration() {
                @Override
                public void customConfiguration(HttpURLConnection connection, VapixDevice device,
                                                CancellationToken cancellationToken) {
                }
            };

    private static final UrlConfiguration URL_CONFIGURATION = new UrlConfiguration() {
        @Override
        public URL configureUrl(URL url, VapixDevice device) {
            return url;
        }
    };

    private static volatile X509TrustManager trustManagerInstance;

    private VapixGlobalConfig() {
    }

    public static void setTrustManagerInstance(X509TrustManager trustManager) {
        trustManagerInstance = trustManager;
    }

    public static TrustManager getTrustManagerInstance() {
        return trustManagerInstance;
    }

    public static ConnectionConfiguration getConnectionConfigurationInstance() {
        return CONNECTION_CONFIGURATION;
    }

    public static UrlConfiguration getUrlConfigurationInstance() {
        return URL_CONFIGURATION;
    }
}
