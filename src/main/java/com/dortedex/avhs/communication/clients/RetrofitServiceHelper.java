/*
 * Hands out Retrofit DefaultApiService instances for three targets: the API host, the same host
 * with long export timeouts, and the provider host. getInstance is the entry point; under a
 * class-wide lock it checks whether the cached service is fresh and still matches the address in
 * SessionPrefsHelper. If not, it calls init, which builds a new Retrofit on an OkHttp client from
 * createOrSwitchClient and records the address and creation time. All state is static, so every
 * client class shares these services and HTTP clients.
 */
package com.dortedex.avhs.communication.clients;

import android.text.TextUtils;

import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

class RetrofitServiceHelper {

    /**
     * Cached services, one per ServiceType, each null until init first runs for its type.
     */
    private static DefaultApiService defaultApiService;
    private static DefaultApiService exportApiService;
    private static DefaultApiService defaultProviderService;

    /**
     * OkHttp clients kept across re-creations so that their cookie jars carry over; the provider
     * has no cached client.
     */
    private static OkHttpClient apiClient;
    private static OkHttpClient apiExportClient;

    /**
     * 30 * 60 = 1800 seconds, used for the connect, read and write timeouts of export clients.
     */
    private static final long EXPORT_TIMEOUT_SECONDS = 30 * 60L;

    private static final long DEFAULT_TIMEOUT_SECONDS = 30L;
    /*
    A service is re-created after 4 minutes.
    */
    private static final long SERVICE_MAX_LIFETIME_MILLIS = 4 * 60 * 1000L;

    enum ServiceType {
        API,
        API_EXPORT,
        PROVIDER;
    }

    /**
     * One timestamp is shared by all types, so creating any service restarts the lifetime window
     * for all three.
     */
    private static long lastServiceCreationTimestamp;

    /**
     * Addresses the cached services were built with; API and API_EXPORT share apiAddress.
     */
    private static String providerAddress;
    private static String apiAddress;

    /**
     * Synchronized, so the check, init and lookup run as one step and two threads cannot build the
     * same service at once. init throws IllegalStateException when the needed address is empty.
     */
    static synchronized DefaultApiService getInstance(ServiceType type) {

        if (type == null) {
            throw new IllegalArgumentException("Type is null");
        }

        if (!isCorrectlyInitialized(type)) {
            init(type);
        }

        DefaultApiService service;
        switch (type) {
            case API:
                service = defaultApiService;
                break;
            case API_EXPORT:
                service = exportApiService;
                break;
            case PROVIDER:
                service = defaultProviderService;
                break;
            default:
                throw new IllegalArgumentException("Invalid service type");
        }
        return service;
    }

    /**
     * Returns false once more than 240000 ms have passed since the last creation, so a service
     * built at time t is rebuilt on the first call after t + 240000 ms. Otherwise the service must
     * exist and its recorded address must equal the one now in session prefs, so a changed address
     * forces a rebuild. The export service also needs hasValidExportService() from session prefs,
     * which init sets.
     */
    private static boolean isCorrectlyInitialized(ServiceType type) {
        long diff = (System.currentTimeMillis() - lastServiceCreationTimestamp);
        if (diff > SERVICE_MAX_LIFETIME_MILLIS) {
            return false;
        }

        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();

        DefaultApiService currentInstance = null;
        switch (type) {
            case API:
                currentInstance = defaultApiService;
                break;
            case API_EXPORT:
                currentInstance = exportApiService;
                break;
            case PROVIDER:
                currentInstance = defaultProviderService;
                break;
            default:
                // return false if service is invalid.
                return false;
        }

        String serviceAddress = isApiType(type) ? apiAddress : providerAddress;
        String currentAddress = isApiType(type) ? sessionPrefsHelper.getApiAddress() :
                sessionPrefsHelper.getProviderAddress();

        // export is a special case of api
        boolean isCorrectService = currentInstance != null
                && (type != ServiceType.API_EXPORT || sessionPrefsHelper.hasValidExportService());

        return isCorrectService && currentAddress.equals(serviceAddress);
    }

    private static void init(ServiceType type) {
        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();
        String address = isApiType(type) ? sessionPrefsHelper.getApiAddress() :
                sessionPrefsHelper.getProviderAddress();
        if (TextUtils.isEmpty(address)) {
            throw new IllegalStateException(
                    "Address must be set to create a Retrofit instance");
        }
        AxisLog.d(String.format("Creating a new Retrofit:%s service instance for https://%s", type,
                address));

        OkHttpClient client = createOrSwitchClient(type);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://" + address)
                .client(client)
                .build();
        DefaultApiService service = retrofit.create(DefaultApiService.class);

        switch (type) {
            case API:
                defaultApiService = service;
                break;
            case API_EXPORT:
                exportApiService = service;
                // Marks the export service valid in session prefs; isCorrectlyInitialized checks
                // this flag only for API_EXPORT.
                sessionPrefsHelper.setHasValidExportService();
                break;
            case PROVIDER:
                defaultProviderService = service;
                break;
        }

        lastServiceCreationTimestamp = System.currentTimeMillis();
        // set the address only if the service was successfully created.
        if (isApiType(type)) {
            RetrofitServiceHelper.apiAddress = address;
        } else {
            providerAddress = address;
        }
    }

    private static OkHttpClient createDefaultHttpClient() {
        return createClientWithTimeout(DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * Each client gets its own CookieManager that accepts all cookies, so session cookies stay
     * with that client. If the default SSLContext is unavailable, it logs and falls back to a
     * plain OkHttpClient with library default timeouts and no cookie jar.
     */
    private static OkHttpClient createClientWithTimeout(long timeout) {
        try {
            SSLContext sslContext = SSLContext.getInstance("Default");
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            JavaNetCookieJar cookieJar = new JavaNetCookieJar(cookieManager);

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory())
                    .cookieJar(cookieJar)
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();

        } catch (NoSuchAlgorithmException e) {
            AxisLog.w("Encountered problem while initializing SSLContext: " + e.toString());
            return new OkHttpClient();
        }
    }

    /**
     * API reuses its client once created. API_EXPORT reuses its own client, otherwise derives one
     * from the API client so they share a cookie jar, otherwise builds a fresh one. PROVIDER gets
     * a new client, and so an empty cookie jar, on every re-creation.
     */
    private static OkHttpClient createOrSwitchClient(ServiceType type) {
        OkHttpClient client;
        switch(type) {
            case API:
                client = apiClient != null ? apiClient : createDefaultHttpClient();
                apiClient = client;
                break;
            case API_EXPORT:
                if (apiExportClient != null) {
                    client = apiExportClient;
                } else if (apiClient != null) {
                    client = createExportClientFromClient(apiClient);
                } else {
                    client = createClientWithTimeout(EXPORT_TIMEOUT_SECONDS);
                }
                apiExportClient = client;
                break;
            default:
                client = createDefaultHttpClient();
                break;
        }

        return client;
    }

    /**
     * newBuilder keeps the source client's configuration, including its cookie jar, and changes
     * only the three timeouts.
     */
    private static OkHttpClient createExportClientFromClient(OkHttpClient okHttpClient) {
        return okHttpClient.newBuilder()
                .connectTimeout(EXPORT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(EXPORT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(EXPORT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Both API kinds read and store the API address; PROVIDER uses the provider address.
     */
    private static boolean isApiType(ServiceType type) {
        return type == ServiceType.API || type == ServiceType.API_EXPORT;
    }
}
