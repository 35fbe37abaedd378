package io.ixlatia.app.net;

import android.util.Log;

import c.ab;
import c.ac;
import c.ad;
import c.r;
import c.v;
import c.y;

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

/**
 * Singleton holding one HTTP client, shared by every service it builds along with its response
 * cache.
 */
public final class ApiClient {
    public static final ApiClient INSTANCE;
    /**
     * Resolved at class load, so the application instance must already exist. It is declared
     * before the static block, so netCacheDir is built from its value.
     */
    private static final String dataDir = DBDApplication.Companion.getInstance().getCacheDir().getAbsolutePath() + File.separator + "data";
    private static final String netCacheDir;
    private static APIService apiService;
    private static y okHttpClient;
    private static v networkInterceptor;

    /**
     * Built on the first call and reused afterwards. The cache directory is
     * <cacheDir>/data/NetCache.
     */
    private final y buildOkHttpClient() {
        if (okHttpClient == null) {
            y.a_2 builder = new y.a_2();
            File cacheDir = new File(netCacheDir);
            // 50 MB response cache
            c.c_2 cache = new c.c_2(cacheDir, 52428800L);
            builder.b(networkInterceptor);
            builder.a(new ApiClient.AuthInterceptor());
            builder.a(cache);
            builder.a(10L, TimeUnit.SECONDS);
            builder.b(20L, TimeUnit.SECONDS);
            builder.c(20L, TimeUnit.SECONDS);
            builder.a(true);
            okHttpClient = builder.b();
        }

        return okHttpClient;
    }

    /**
     * Builds a new service on every call. It uses getBaseUrl() and does not exclude any fields.
     */
    public final APIService createApiService() {
        Gson gson = (new GsonBuilder()).serializeNulls().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        APIService service = (new Retrofit.Builder()).baseUrl(AppConfig.Companion.getBaseUrl()).client(this.buildOkHttpClient()).addConverterFactory((Converter.Factory) GsonConverterFactory.create(gson)).addCallAdapterFactory((CallAdapter.Factory) RxJava2CallAdapterFactory.create()).build().create(APIService.class);
        return service;
    }

    /**
     * Created once and cached. It uses getApiUrl().
     */
    public final APIService getApiService() {
        if (apiService == null) {
            // Fields carrying modifier flag 4 are left out of the JSON, unlike in
            // createApiService.
            Gson gson = (new GsonBuilder()).serializeNulls().registerTypeAdapter(Date.class, new DateTypeAdapter()).excludeFieldsWithModifiers(new int[]{4}).create();
            String apiUrl = AppConfig.Companion.getApiUrl();
            apiService = (new Retrofit.Builder()).baseUrl(apiUrl).client(this.buildOkHttpClient()).addConverterFactory((Converter.Factory) GsonConverterFactory.create(gson)).addCallAdapterFactory((CallAdapter.Factory) RxJava2CallAdapterFactory.create()).build().create(APIService.class);
        }

        return apiService;
    }

    private ApiClient() {
    }

    static {
        INSTANCE = new ApiClient();
        netCacheDir = dataDir + "/NetCache";
        networkInterceptor = CacheInterceptor.INSTANCE;
    }

    private static final class AuthInterceptor implements v {
        @Override
        public ad a(v.a_2 chain) throws IOException {
            // urlbuider feeds only the log line, and the request keeps its original URL. Example,
            // logged out, with form fields a=1 and b=2: "<url>?deviceId=<id>&a=1&b=2".
            StringBuilder urlbuider = new StringBuilder();
            ab originalRequest = chain.a();
            ac requser = originalRequest.d();
            urlbuider.append(originalRequest.a());
            urlbuider.append("?");
            // When logged out, the Authorization header is still set, with an empty value.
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

            // POST bodies are rebuilt as form bodies; their fields are also collected for logging
            if ("POST".equals(originalRequest.b())) {
                Map getParamsAndBodyMap = new TreeMap();
                r.a_2 bodyBuilder = new r.a_2();
                // Only form bodies are copied, field by field in their original order.
                if (requser instanceof r) {
                    r formBody = (r) requser;
                    int size = formBody.a();
                    for (int i = 0; i < size; i++) {
                        bodyBuilder.b(formBody.a(i), formBody.b(i));
                        getParamsAndBodyMap.put(formBody.a(i), formBody.b(i));
                        if (i > 0) {
                            urlbuider.append("&");
                        }

                        urlbuider.append(formBody.a(i));
                        urlbuider.append("=");
                        urlbuider.append(formBody.b(i));
                    }
                }

                requser = (ac) bodyBuilder.a();
            }

            Log.i("net", "request url:" + urlbuider.toString());
            ab.a_2 newBuilder = originalRequest.f().b("Authorization", authToken);
            // The body is swapped only for POST. Other methods keep their original body.
            if ("POST".equals(originalRequest.b())) {
                newBuilder.a(requser);
            }

            ad requestResult = chain.a(newBuilder.b());
            return requestResult;
        }

        public AuthInterceptor() {
        }
    }
}
