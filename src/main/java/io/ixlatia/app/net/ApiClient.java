/*
 * A singleton that builds the app's Retrofit services over one shared OkHttpClient.
 * buildOkHttpClient lazily creates that client with a disk cache under the app cache directory,
 * CacheInterceptor as its network interceptor, AuthInterceptor as its application interceptor, and
 * fixed timeouts. getApiService lazily creates and keeps one ApiService against the API URL, while
 * createApiService builds a new one on every call against the base URL. AuthInterceptor adds an
 * Authorization header from the login state and logs a masked form of each request.
 */
package io.ixlatia.app.net;

import android.util.Log;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import io.ixlatia.app.DBDApplication;
import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.utils.DeviceUtils;
import io.ixlatia.app.utils.LoginUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    public static final ApiClient INSTANCE;
    /**
     * Computed from the application's cache directory when the class is first loaded, before the
     * static block below runs.
     */
    private static final String dataDir = DBDApplication.Companion.requireInstance().getCacheDir().getAbsolutePath() + File.separator + "data";
    private static final String netCacheDir;
    private static ApiService apiService;
    private static OkHttpClient okHttpClient;
    private static Interceptor networkInterceptor;

    /**
     * Creates the client once and then returns the stored one, so services from both builders
     * share the same cache, interceptors and connection pool. Under OkHttp's ordering, the network
     * interceptor runs around each network exchange after the cache step, while the application
     * interceptor runs once per call before it.
     */
    private final OkHttpClient buildOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            File cacheDir = new File(netCacheDir);
            // 50 MB response cache
            Cache cache = new Cache(cacheDir, 52428800L);
            builder.addNetworkInterceptor(networkInterceptor);
            builder.addInterceptor(new ApiClient.AuthInterceptor());
            builder.cache(cache);
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);
            builder.writeTimeout(20L, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            okHttpClient = builder.build();
        }

        return okHttpClient;
    }

    /**
     * Unlike getApiService, nothing is kept here. Each call builds a new Retrofit and service
     * aimed at the base URL, though all of them reuse the shared OkHttpClient. Its Gson writes
     * null fields and converts Date values with DateTypeAdapter.
     */
    public final ApiService createApiService() {
        Gson gson = (new GsonBuilder()).serializeNulls().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        ApiService service = (new Retrofit.Builder()).baseUrl(AppConfig.instance.getBaseUrl()).client(this.buildOkHttpClient()).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService.class);
        return service;
    }

    /**
     * The first call builds and stores the service, and later calls return that same instance. A
     * different API URL after that point is therefore not picked up.
     */
    public final ApiService getApiService() {
        if (apiService == null) {
            // Besides the settings createApiService uses, this Gson skips fields carrying the
            // given modifier bit, both when reading and when writing JSON.
            Gson gson = (new GsonBuilder()).serializeNulls().registerTypeAdapter(Date.class, new DateTypeAdapter()).excludeFieldsWithModifiers(new int[]{4}).create();
            String apiUrl = AppConfig.instance.getApiUrl();
            apiService = (new Retrofit.Builder()).baseUrl(apiUrl).client(this.buildOkHttpClient()).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService.class);
        }

        return apiService;
    }

    private ApiClient() {
    }

    static {
        INSTANCE = new ApiClient();
        // dataDir's initializer comes earlier in the class text, so it is already set here, giving
        // a cache path of the form cache/data/NetCache.
        netCacheDir = dataDir + "/NetCache";
        networkInterceptor = CacheInterceptor.INSTANCE;
    }

    /**
     * Runs before the cache on every call. It rebuilds the request with an Authorization header
     * and, for POST, with a body rebuilt from the form fields, then passes it on.
     */
    private static final class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // urlbuider feeds only the log line, and the request keeps its original URL. Field
            // values stay out of it. Example, logged out, with form fields a=1 and b=2:
            // "<url>?deviceId=<id>&a=&b=".
            StringBuilder urlbuider = new StringBuilder();
            Request originalRequest = chain.request();
            RequestBody requestBody = originalRequest.body();
            urlbuider.append(originalRequest.url());
            urlbuider.append("?");
            // Stays empty when logged out, so the header is still sent, but with an empty value.
            String authToken = "";
            if (LoginUtil.Companion.getInstance().isLoggedIn()) {
                authToken = "Bearer " + LoginUtil.Companion.getInstance().getLoginToken();
                // the token itself is kept out of the logged url
                urlbuider.append("token=");
                urlbuider.append("&");
            } else {
                urlbuider.append("deviceId=");
                urlbuider.append(DeviceUtils.getDeviceId());
                urlbuider.append("&");
            }

            // POST bodies are rebuilt as form bodies; only their field names are logged
            if ("POST".equals(originalRequest.method())) {
                Map getParamsAndBodyMap = new TreeMap();
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                if (requestBody instanceof FormBody) {
                    FormBody formBody = (FormBody) requestBody;
                    int size = formBody.size();
                    for (int i = 0; i < size; i++) {
                        bodyBuilder.add(formBody.name(i), formBody.value(i));
                        getParamsAndBodyMap.put(formBody.name(i), formBody.value(i));
                        // The identity part already ends with an ampersand, so only fields after
                        // the first need a separator in front.
                        if (i > 0) {
                            urlbuider.append("&");
                        }

                        urlbuider.append(formBody.name(i));
                        urlbuider.append("=");
                    }
                }

                requestBody = bodyBuilder.build();
            }

            Log.i("net", "request url:" + urlbuider.toString());
            // header replaces any Authorization value the caller already set instead of adding a
            // second one.
            Request.Builder newBuilder = originalRequest.newBuilder().header("Authorization", authToken);
            // Only POST gets the rebuilt body; other methods keep their original body through
            // newBuilder.
            if ("POST".equals(originalRequest.method())) {
                newBuilder.post(requestBody);
            }

            Response requestResult = chain.proceed(newBuilder.build());
            return requestResult;
        }

        public AuthInterceptor() {
        }
    }
}
